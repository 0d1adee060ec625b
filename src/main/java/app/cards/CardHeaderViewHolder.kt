/*
 * Binds a header item to the card header layout. Images and the preview video go to the card view,
 * and text and visibility flags go to their own views. Buttons and rights labels are rebuilt as
 * new views on each bind. Each new view gets a generated id, is added to the root ConstraintLayout
 * and is then registered with one of two Flow helpers that lay it out; the previous set is removed
 * first, so rebinding a recycled holder replaces the views instead of stacking them. Button and
 * description clicks are passed to the shared ClickListener as navigation actions, and the preview
 * player is prepared on attach and released on recycle.
 */
package app.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.Player as y2_2
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.componentapi.domain.CapiV2Button
import fi.pridarel.browsing.util.formatDuration
import fi.pridarel.browsing.util.rightsLabel
import fi.pridarel.ruutu2.views.widgets.RuutuCardWithPreview
import app.image.loadImage
import app.browsing.ageLimitIcon
import app.browsing.resolveThemeColor
import app.browsing.carousel.HeaderViewHolderData
import app.browsing.carousel.NavigationAction
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import androidx.appcompat.view.ContextThemeWrapper as d_2
import listeners.ClickListener

/**
 * The layout is inflated with attachToRoot false because the list attaches the item view itself;
 * the root is cast to ConstraintLayout throughout, so card_header must keep a ConstraintLayout
 * root.
 */
class CardHeaderViewHolder(private val parent: ViewGroup, private val clickListener: ClickListener) : ItemViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.card_header,
        parent,
        false
    )
) {

    // Fades the thumbnail out when the flag turns on and back in when it turns off
    private val playerListener = object : y2_2.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                thumbnailImage.animate().alpha(0f).setDuration(1000L)
            } else {
                thumbnailImage.animate().alpha(1f).setDuration(700L)
            }
        }

        override fun onPlaybackStateChanged(value: Int) {
            super.onPlaybackStateChanged(value)
        }
    }

    /**
     * The card view owns the images, the preview URL and the player lifecycle used in bindContent,
     * onViewAttached and onViewRecycled.
     */
    private val card: RuutuCardWithPreview = itemView.findViewById(R.id.card)
    private val thumbnailImage: ImageView = itemView.findViewById(R.id.thumbnail_image)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val subtitle: TextView = itemView.findViewById(R.id.subtitle)
    private val description: TextView = itemView.findViewById(R.id.description)
    private val ageLimitIcon: ImageView = itemView.findViewById(R.id.agelimit)
    private val warningSymbol1: ImageView = itemView.findViewById(R.id.warning_symbol_1)
    private val warningSymbol2: ImageView = itemView.findViewById(R.id.warning_symbol_2)
    private val warningSymbol3: ImageView = itemView.findViewById(R.id.warning_symbol_3)
    private val warningSymbol4: ImageView = itemView.findViewById(R.id.warning_symbol_4)

    /**
     * Container for *all* the buttons in the header.
     */
    private val buttonContainer: Flow = itemView.findViewById(R.id.button_container)

    /**
     * Container for *all* the rights texts in the header.
     */
    private val rightsContainer: Flow = itemView.findViewById(R.id.online_rights_container)

    /**
     * Items of any other type are ignored, so the views keep whatever the previous bind left in
     * them.
     */
    override fun bind(item: ListItem) {
        if (item is HeaderViewHolderData) {
            bindContent(item)
        }
    }

    override fun onViewAttached() {
        // Paired with releasePlayer in onViewRecycled, so each attached holder prepares its player
        // once per attach and recycle cycle.
        card.preparePlayer()
    }

    override fun onViewRecycled() {
        super.onViewRecycled()
        card.releasePlayer()
    }

    private fun bindContent(item: HeaderViewHolderData) {
        // A null image map is passed as empty, so the card always receives a non-null map.
        card.showImages(item.images ?: emptyMap())
        card.setPreviewUrl(item.previewVideoUrl)
        title.text = item.title
        bindSubtitle(item)
        bindWarningSymbols(item)
        bindDescription(item)

        addButtons(item.getButtonActions())
        addRights(item)
    }

    /**
     * Takes buttons in display order, each paired with an optional action; a null action gives a
     * button that does nothing on click.
     */
    private fun addButtons(buttons: List<Pair<CapiV2Button, NavigationAction?>>) {
        // clean existing buttons and icons
        buttonContainer.referencedIds.forEach { id ->
            itemView.findViewById<View>(id)?.let {
                (itemView as ConstraintLayout).removeView(it)
            }
        }

        // Views are collected first and attached in a second pass, so the Flow receives them in
        // the same order as the input list.
        val buttonViews = mutableListOf<View>()
        buttons.forEach { (button, action) ->
            val view = if (button.primary) {
                // The style comes from the theme wrapper, and defStyleAttr 0 keeps a default
                // attribute from overriding it.
                val filledButton = Button(
                    d_2(itemView.context, R.style.RuutuStyle_ButtonFilled), null, 0
                )
                // Flow places views by id, so every dynamic view needs a unique generated id
                // before it is registered.
                filledButton.id = View.generateViewId()
                filledButton.text = button.link?.label
                filledButton.setOnClickListener { onFilledButtonClick(action) }
                val resourceId = buttonIconToResource(button)
                resourceId?.let { icon ->
                    val drawable = ContextCompat.getDrawable(itemView.context, icon)
                    drawable?.let {
                        // The icon is tinted with the theme background colour so it contrasts with
                        // the filled button.
                        it.setTint(itemView.context.resolveThemeColor(R.attr.ruutu_background_color))
                        // Puts the icon at the start (left) side at its intrinsic size.
                        filledButton.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
                    }
                }
                filledButton
            } else {
                val imageButton = ImageButton(
                    d_2(itemView.context, R.style.RuutuStyle_ImageButton), null, 0
                )
                imageButton.id = View.generateViewId()
                imageButton.setOnClickListener { onIconButtonClick(action) }
                val resourceId = buttonIconToResource(button)
                // If the icon name is unknown, the ImageButton is left with no image but still
                // takes its place in the Flow.
                resourceId?.let { icon ->
                    imageButton.setImageDrawable(ContextCompat.getDrawable(itemView.context, icon))
                }

                imageButton
            }
            buttonViews.add(view)
        }
        // Each view is added to the ConstraintLayout before Flow.addView, so it is already a child
        // of the layout the Flow belongs to.
        buttonViews.forEach {
            (itemView as ConstraintLayout).addView(it)
            buttonContainer.addView(it)
        }
    }

    /**
     * Builds at most two text views, paid then free, in the rights Flow; if both rights are null,
     * the container is only cleared.
     */
    private fun addRights(item: HeaderViewHolderData) {
        // clean rights texts
        rightsContainer.referencedIds.forEach { id ->
            itemView.findViewById<View>(id)?.let {
                (itemView as ConstraintLayout).removeView(it)
            }
        }

        // Despite its name, publicRights holds the paid rights.
        val publicRights = item.paidRights
        val freeRights = item.freeRights

        // Show PAID rights
        if (publicRights != null) {
            val rightsText = publicRights.rightsLabel(itemView.context)
            val paidRightsTextView = TextView(d_2(itemView.context, R.style.RuutuStyle_SubTitle))
            paidRightsTextView.id = View.generateViewId()
            paidRightsTextView.text = rightsText

            val drawableUrl = publicRights.sticker?.getStickerUrl()
            if (drawableUrl != null) {
                loadImage(paidRightsTextView, drawableUrl)
            }

            (itemView as ConstraintLayout).addView(paidRightsTextView)
            rightsContainer.addView(paidRightsTextView)
        }

        // Show FREE rights
        if (freeRights != null) {
            // When both rights exist, the free label gets a separator prefix. For example, paid
            // "A" and free "B" give two views reading "A" and "  |  B", which sit side by side as
            // "A  |  B".
            var rightsText = freeRights.rightsLabel(itemView.context)

            // Add separator, if item has both rights
            if (publicRights != null) {
                rightsText = "  |  $rightsText"
            }
            val freeRightsTextView = TextView(d_2(itemView.context, R.style.RuutuStyle_SubTitle))
            freeRightsTextView.id = View.generateViewId()
            freeRightsTextView.text = rightsText

            val drawableUrl = freeRights.sticker?.getStickerUrl()
            if (drawableUrl != null) {
                loadImage(freeRightsTextView, drawableUrl)
            }

            (itemView as ConstraintLayout).addView(freeRightsTextView)
            rightsContainer.addView(freeRightsTextView)
        }
    }

    /**
     * A null action is ignored, so a button without a target does nothing when clicked.
     */
    private fun onFilledButtonClick(action: NavigationAction?) {
        action?.let {
            clickListener.onNavigate(action)
        }
    }

    private fun onIconButtonClick(action: NavigationAction?) {
        action?.let {
            clickListener.onNavigate(action)
        }
    }

    private fun bindSubtitle(item: HeaderViewHolderData) {
        // A null or zero duration skips the prefix and falls through to the plain subtitle.
        item.duration?.let {
            if (it != 0) {
                var subtitleText: String = item.subtitle
                val playbackDuration = it.formatDuration()
                // If formatDuration returns "D", the subtitle becomes "D  |  subtitle". If it
                // returns null, the plain subtitle is shown.
                if (playbackDuration != null) {
                    subtitleText = "$playbackDuration  |  $subtitleText"
                }
                subtitle.text = subtitleText
                // Returns early so the fallback below does not overwrite the combined text.
                return
            }
        }

        subtitle.text = item.subtitle
    }

    private fun bindWarningSymbols(item: HeaderViewHolderData) {
        // Hidden symbols use GONE, not INVISIBLE, so they take no space in the row.
        warningSymbol1.visibility = if (item.warningSymbols.hasWarningSymbol1()) View.VISIBLE else View.GONE
        warningSymbol2.visibility = if (item.warningSymbols.hasWarningSymbol2()) View.VISIBLE else View.GONE
        warningSymbol3.visibility = if (item.warningSymbols.hasWarningSymbol3()) View.VISIBLE else View.GONE
        warningSymbol4.visibility = if (item.warningSymbols.hasWarningSymbol4()) View.VISIBLE else View.GONE

        val ageLimit = item.ageLimit
        // Both null and 0 hide the icon. A value such as 12 is turned into a drawable by
        // ageLimitIcon and shown.
        if (ageLimit != null && ageLimit != 0) {
            ageLimitIcon.setImageResource(ageLimitIcon(ageLimit))
            ageLimitIcon.visibility = View.VISIBLE
        } else {
            ageLimitIcon.visibility = View.GONE
        }
    }

    private fun bindDescription(item: HeaderViewHolderData) {
        description.text = item.description
        // The text layout is only available after a layout pass, so the clickability check is
        // posted to run after the new text has been laid out.
        description.post { updateDescriptionClick(this, item) }
    }

    private fun updateDescriptionClick(holder: CardHeaderViewHolder, item: HeaderViewHolderData) {
        val lastLineCount = holder.description.layout.lineCount - 1
        val ellipsisCount = holder.description.layout.getEllipsisCount(lastLineCount)
        // Uses the same TextView layout as the ellipsis check, so both conditions describe the
        // text as currently laid out.
        val moreThanFourLines = holder.description.layout.lineCount > 4

        // With five lines, or with an ellipsized last line, a tap opens showMoreAction. With three
        // lines that all fit, the listener is cleared so a recycled holder does not keep the
        // previous item's handler.
        if (moreThanFourLines || ellipsisCount > 0) {
            holder.description.setOnClickListener {
                holder.clickListener.onNavigate(item.showMoreAction)
            }
        } else {
            holder.description.setOnClickListener(null)
        }
    }
}
