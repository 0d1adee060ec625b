/*
 * Binds a CardHoverboxViewHolderData into an image card and looks up the child views once, at
 * construction. A layout without a title or progress bar leaves that field null, and binding skips
 * it. A click reports the item's click event, then navigates if the item has an action.
 */
package app.carditems

import analytics2.AnalyticsListener
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.browsing.carousel.CardHoverboxViewHolderData
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.util.updateTimebar
import fi.pridarel.ruutu2.views.widgets.RuutuCardWithPreview
import listeners.ClickListener

/** An image card; the with-title layout also shows the title. */
class CardHoverboxViewHolder(
    view: View,
    private val clickListener: ClickListener,
    private val analytics: AnalyticsListener?,
) : ItemViewHolder(view) {
    private val card: RuutuCardWithPreview = view.findViewById(R.id.card)
    private val title: TextView? = view.findViewById(R.id.title)
    private val progress: ProgressBar? = view.findViewById(R.id.progress_bar)

    override fun bind(data: ListItem) {
        // Items of another type are ignored, and the previous item's content stays on screen.
        val item = data as? CardHoverboxViewHolderData ?: return
        // Entries with a null image are dropped before the card shows the images.
        card.showImages(item.images.filterValues { it != null }.mapValues { it.value!! })
        card.setSticker(item.sticker ?: "")
        title?.text = item.title
        progress?.updateTimebar(item.timebar)
        // Each bind replaces the listener, and the click is tracked even when the item has no
        // action.
        itemView.setOnClickListener {
            analytics?.trackClick(item.clickEvent)
            item.action?.let { clickListener.onNavigate(it) }
        }
    }
}
