/*
 * Builds the card view holders for a carousel's inner paging list. The integer view type is
 * matched to a ViewType entry, and each entry picks a layout and a holder class that share the
 * click listener and the optional analytics. An unknown type gets an empty holder wrapping a bare
 * View, so creation does not fail.
 */
package fi.pridarel.ruutu2.views.viewholder.carousel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.browsing2.PagingViewAdapter
import app.browsing2.ViewType
import app.carditems.CardDefaultViewHolder
import app.carditems.CardHoverboxViewHolder
import com.thirdpresence.ruutu.R
import app.ui.viewholder.ItemViewHolder
import listeners.ClickListener
import app.empty.EmptyViewHolder
import analytics2.AnalyticsListener

class CarouselViewHolderFactory(
    private val onClickListener: ClickListener,
    private val analytics: AnalyticsListener? = null,
) : PagingViewAdapter() {
    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): ItemViewHolder {
        // An integer that matches no ViewType gives null and falls to the else branch.
        val type = ViewType.values().firstOrNull { it.type == viewType }
        return when (type) {
            ViewType.CARD_DEFAULT_EMPTY,
            ViewType.CARD_DEFAULT -> {
                // CARD_DEFAULT_EMPTY inflates card_hoverbox and CARD_DEFAULT inflates
                // card_default, both bound by CardDefaultViewHolder; false leaves attaching the
                // view to the RecyclerView.
                val view = LayoutInflater.from(parent.context).inflate(
                    when (type) {
                        ViewType.CARD_DEFAULT_EMPTY -> R.layout.card_hoverbox
                        else -> R.layout.card_default
                    },
                    parent,
                    false,
                )
                CardDefaultViewHolder(view, onClickListener, analytics)
            }
            ViewType.CARD_HOVERBOX_WITH_TITLE,
            ViewType.CARD_HOVERBOX -> {
                // CARD_HOVERBOX_WITH_TITLE inflates card_hoverbox_with_title; CARD_HOVERBOX
                // inflates card_hoverbox.
                val view = LayoutInflater.from(parent.context).inflate(
                    when (type) {
                        ViewType.CARD_HOVERBOX_WITH_TITLE -> R.layout.card_hoverbox_with_title
                        else -> R.layout.card_hoverbox
                    },
                    parent,
                    false,
                )
                CardHoverboxViewHolder(view, onClickListener, analytics)
            }
            else -> EmptyViewHolder(View(parent.context))
        }
    }
}
