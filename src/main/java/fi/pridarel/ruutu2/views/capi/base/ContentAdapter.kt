/*
 * Builds the view holder for each row of a paged content list by matching the integer view type
 * against ViewType values. Most holders get the same click listener. Several also share the
 * lifecycle coroutine scope, and the carousel and Marce holders receive the shared
 * RecycledViewPool. Layout variants of one holder class are picked by view type, and an unknown
 * type yields an empty placeholder row. Attach and detach callbacks from RecyclerView are
 * forwarded to each holder's own hooks.
 */
package fi.pridarel.ruutu2.views.capi.base

import analytics2.AnalyticsListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import app.browsing2.PagingViewAdapter
import app.browsing2.ViewType
import app.cards.CardHeaderViewHolder
import app.carditems.CardDefaultViewHolder
import app.carditems.CardHoverboxViewHolder
import app.empty.EmptyViewHolder
import app.failed.FailedToLoadViewHolder
import listeners.ClickListener
import logging.Log2
import app.sporticons.SportIconsViewHolder
import app.textdisplay.TextDisplayViewHolder
import app.ui.viewholder.ItemViewHolder
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.views.viewholder.carousel.CarouselViewHolder
import fi.pridarel.ruutu2.views.viewholder.list_container.sportsguide.SportsGuideContainerViewHolder
import fi.pridarel.ruutu2.views.viewholder.list_container.tvguide.TvGuideCardViewHolder
import fi.pridarel.ruutu2.views.viewholder.list_container.tvguide.TvGuideContainerViewHolder
import fi.pridarel.ruutu2.views.viewholder.marce.MarceViewHolder
import fi.pridarel.ruutu2.views.viewholder.promo.PromoCarouselViewHolder
import fi.pridarel.ruutu2.views.viewholder.tab.TabContainerViewHolder

class ContentAdapter(
    private val clickListener: ClickListener,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val sharedPool: RecyclerView.RecycledViewPool,
    private val analytics: AnalyticsListener?
) : PagingViewAdapter() {

    override fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder {
        val view: ItemViewHolder;
        // firstOrNull yields null for an int that matches no ViewType, and null falls through to
        // the else branch.
        when (val itemType = ViewType.values().firstOrNull { it.type == viewType }) {
            ViewType.CARD_DEFAULT, ViewType.CARD_DEFAULT_EMPTY -> {
                // CARD_DEFAULT_EMPTY keeps CardDefaultViewHolder but inflates the card_hoverbox
                // layout, while CARD_DEFAULT inflates card_default.
                val layout = when (itemType == ViewType.CARD_DEFAULT_EMPTY) {
                    true -> R.layout.card_hoverbox
                    false -> R.layout.card_default
                }
                view = CardDefaultViewHolder(
                    LayoutInflater.from(parent.context).inflate(layout, parent, false),
                    clickListener,
                    analytics)
            }
            ViewType.CARD_HOVERBOX_WITH_TITLE, ViewType.CARD_HOVERBOX -> {
                // Only the presence of a title changes the layout; both hoverbox types use
                // CardHoverboxViewHolder.
                val layout = when (itemType == ViewType.CARD_HOVERBOX_WITH_TITLE) {
                    true -> R.layout.card_hoverbox_with_title
                    false -> R.layout.card_hoverbox
                }
                view = CardHoverboxViewHolder(
                    LayoutInflater.from(parent.context).inflate(layout, parent, false),
                    clickListener,
                    analytics
                )
            }
            ViewType.HEADER -> view = CardHeaderViewHolder(parent, clickListener)
            ViewType.CAROUSEL, ViewType.LARGE_CAROUSEL -> {
                val layout = when (itemType == ViewType.LARGE_CAROUSEL) {
                    true -> R.layout.horizontal_large_row
                    false -> R.layout.horizontal_row
                }
                // Both carousel sizes get the adapter-wide sharedPool, so their nested lists draw
                // recycled holders from one pool.
                view = CarouselViewHolder(
                    LayoutInflater.from(parent.context).inflate(layout, parent, false),
                    clickListener,
                    lifecycleScope,
                    sharedPool,
                    analytics
                )
            }
            ViewType.MARCE_SINGLE, ViewType.MARCE_FULL -> {
                val layout = when (itemType == ViewType.MARCE_SINGLE) {
                    true -> R.layout.cms_single
                    false -> R.layout.cms_full
                }
                // MarceViewHolder takes the shared pool and scope but no analytics listener.
                view = MarceViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        layout,
                        parent,
                        false
                    ),
                    clickListener,
                    lifecycleScope,
                    sharedPool

                )
            }
            // The sport icons and text display holders are built from the parent alone, with no
            // click listener.
            ViewType.SPORT_ICONS -> view =
                SportIconsViewHolder(
                    parent
                )
            ViewType.PROMO_CAROUSEL -> view =
                PromoCarouselViewHolder(
                    parent,
                    clickListener,
                    lifecycleScope,
                    analytics
                )
            ViewType.TAB_CONTAINER -> view =
                TabContainerViewHolder(
                    parent,
                    clickListener,
                    lifecycleScope
                )
            ViewType.TV_GUIDE_CONTAINER -> view =
                TvGuideContainerViewHolder(
                    parent,
                    clickListener,
                    lifecycleScope
                )
            ViewType.TV_GUIDE_CARD -> view = TvGuideCardViewHolder(parent, clickListener)
            ViewType.TEXT_DISPLAY -> view =
                TextDisplayViewHolder(
                    parent
                )
            ViewType.SPORTS_GUIDE_CONTAINER -> view =
                SportsGuideContainerViewHolder(
                    parent,
                    clickListener,
                    lifecycleScope
                )
            ViewType.FAILED_TO_LOAD -> view =
                FailedToLoadViewHolder(
                    parent,
                    clickListener
                )
            else -> {
                // An unknown type is logged and gets a bare View, so the row renders empty instead
                // of failing.
                Log2.log("$viewType does not have viewholder.")
                view = EmptyViewHolder(View(parent.context))
            }
        }

        return view
    }

    override fun onViewAttachedToWindow(holder: ItemViewHolder) {
        super.onViewAttachedToWindow(holder)

        // The base attach handling runs first, then the holder's hook.
        holder.onViewAttached()
    }

    override fun onViewDetachedFromWindow(holder: ItemViewHolder) {
        super.onViewDetachedFromWindow(holder)

        // Detach, not recycling, triggers the holder's onViewRecycled. It therefore runs every
        // time a row leaves the window, possibly several times before RecyclerView actually
        // recycles the holder, and onViewAttached pairs with it when the row returns.
        holder.onViewRecycled()
    }
}
