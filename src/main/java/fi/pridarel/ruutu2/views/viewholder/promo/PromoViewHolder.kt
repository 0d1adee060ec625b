/*
 * Shows a promo card in a list. bind fills the description, images, sticker and preview URL from a
 * PromoData, and a click navigates to the item's action. The card's player is prepared when the
 * view is attached and released when it is recycled. While it exists, a weak reference to it is
 * passed to the click listener.
 */
package fi.pridarel.ruutu2.views.viewholder.promo

import analytics2.AnalyticsListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.browsing.carousel.PromoData
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.views.widgets.RuutuCardWithPreview
import listeners.ClickListener
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import java.lang.ref.WeakReference

class PromoViewHolder(
    private val parent: ViewGroup,
    private val onClickListener: ClickListener,
    private val analytics: AnalyticsListener?
) : ItemViewHolder(
    LayoutInflater
        .from(parent.context)
        .inflate(R.layout.main_promo, parent, false)
) {
    private val description: TextView? = itemView.findViewById(R.id.description)
    private val ruutuCard: RuutuCardWithPreview = itemView.findViewById(R.id.ruutuCardView)

    override fun onViewAttached() {
        // A null result from preparePlayer leaves the listener's player reference unchanged.
        ruutuCard.preparePlayer()?.let {
            onClickListener.setPlayerRef(WeakReference(it))
        }
    }

    override fun bind(item: ListItem) {
        // Items that are not PromoData are ignored, so the view keeps whatever it showed before.
        if (item is PromoData) {
            bindPromo(item)
        }
    }

    override fun onViewRecycled() {
        ruutuCard.releasePlayer()
    }

    private fun bindPromo(item: PromoData) {
        description?.text = item.description
        // Missing images and sticker are replaced with empty defaults, so values from an earlier
        // item do not stay on the card.
        ruutuCard.showImages(item.images ?: emptyMap())
        ruutuCard.setSticker(item.stickerUrl ?: "")
        ruutuCard.setPreviewUrl(item.previewVideoUrl)
        // The listener is replaced on each bind, so a click always uses the item bound last.
        itemView.setOnClickListener { view -> onItemClicked(item, view) }
    }

    private fun onItemClicked(item: PromoData, view: View) {
        // With no action, a click neither navigates nor sends the analytics click event.
        item.action?.let {
            onClickListener.onNavigate(it)
            analytics?.trackClick(item.clickEvent)
        }
    }
}
