/*
 * Binds a TV guide card. The header shows the channel thumbnail when the card has images and the
 * channel title text when it has none. A click on the header area navigates to the card's title
 * action. The card's sections are fed into a nested vertical list. The nested list's adapter is
 * created once per holder and reused, and each bind replaces its list.
 */
package fi.pridarel.ruutu2.views.viewholder.list_container.tvguide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import listeners.ClickListener
import com.thirdpresence.ruutu.R
import app.image.loadImage
import app.browsing.carousel.TvGuideCardData as TvGuideCard
import app.browsing.carousel.TvGuideCardData.TvGuideSection
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem

class TvGuideCardViewHolder(
    parent: ViewGroup,
    private val clickListener: ClickListener,
) : ItemViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.card_tv_guide, parent, false)
) {

    private val titleContainer: View = itemView.findViewById(R.id.title)
    private val thumbnailImage: ImageView = itemView.findViewById(R.id.thumbnail_image)
    private val channelTitle: TextView = itemView.findViewById(R.id.channel_title)
    private val programList: RecyclerView = itemView.findViewById(R.id.program_list)

    /**
     * One adapter serves every bind of this holder, so rebinding to another card swaps the
     * sections through submitList instead of building a new adapter.
     */
    private var sectionAdapter = TvGuideSectionAdapter(clickListener)

    init {
        programList.layoutManager = LinearLayoutManager(itemView.context)
        programList.adapter = sectionAdapter
    }

    private fun bindCard(item: TvGuideCard) {
        if (item.images.isNotEmpty()) {
            thumbnailImage.loadImage(item.images)
            // INVISIBLE, not GONE, keeps the hidden view's space in the layout, so the header
            // keeps its height whichever view is shown.
            channelTitle.visibility = View.INVISIBLE
            thumbnailImage.visibility = View.VISIBLE
        } else {
            channelTitle.text = item.title
            channelTitle.visibility = View.VISIBLE
            thumbnailImage.visibility = View.INVISIBLE
        }
        // The listener is set again on every bind so that it captures the current card, not a card
        // this recycled holder showed before.
        titleContainer.setOnClickListener { onCardClick(item, this, it) }
        bindPrograms(item.sections)
    }

    private fun onCardClick(
        item: TvGuideCard,
        holder: TvGuideCardViewHolder,
        view: View,
    ) {
        // A card without a titleAction ignores clicks on its header.
        item.titleAction?.let {
            holder.clickListener.onNavigate(it)
        }
    }

    private fun bindPrograms(sections: List<TvGuideSection>) {
        sectionAdapter.submitList(sections)
    }

    override fun bind(item: ListItem) {
        // Any other ListItem type is ignored, and the views keep whatever they last showed.
        if (item is TvGuideCard) {
            bindCard(item)
        }
    }
}
