/*
 * Paging adapter that creates a PromoViewHolder for every page and forwards RecyclerView lifecycle
 * callbacks to it, so a page starts its work when attached and releases its resources when
 * recycled.
 */
package fi.pridarel.ruutu2.views.viewholder.promo

import android.view.LayoutInflater
import android.view.ViewGroup

import app.browsing2.PagingViewAdapter
import app.ui.viewholder.ItemViewHolder

import analytics2.AnalyticsListener

import listeners.ClickListener

class PromoAdapter(
    private val onClickListener: ClickListener,
    private val analytics: AnalyticsListener?
) : PagingViewAdapter() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): ItemViewHolder
            = PromoViewHolder(parent, onClickListener, analytics)

    override fun onViewRecycled(holder: ItemViewHolder) {
        super.onViewRecycled(holder)
        (holder as? PromoViewHolder)?.onViewRecycled()
    }

    override fun onViewAttachedToWindow(holder: ItemViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as PromoViewHolder).onViewAttached()
    }

    /**
     * Detaching from the window runs the same cleanup as recycling.
     */
    override fun onViewDetachedFromWindow(holder: ItemViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as PromoViewHolder).onViewRecycled()
    }
}
