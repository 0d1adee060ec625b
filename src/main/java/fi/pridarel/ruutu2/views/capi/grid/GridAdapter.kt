/*
 * Turns each view type number into a view holder for the paged grid: failed-to-load, hoverbox
 * card, default card or an empty placeholder. All of them share one click listener, and the two
 * card kinds also get the optional analytics listener.
 */
package fi.pridarel.ruutu2.views.capi.grid

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.thirdpresence.ruutu.R

import analytics2.AnalyticsListener

import app.browsing2.PagingViewAdapter
import app.browsing2.ViewType
import app.ui.viewholder.ItemViewHolder

import app.empty.EmptyViewHolder
import app.failed.FailedToLoadViewHolder
import app.carditems.CardDefaultViewHolder
import app.carditems.CardHoverboxViewHolder

import logging.Log2

import listeners.ClickListener

class GridAdapter(
    private val onClickListener: ClickListener,
    private val analytics: AnalyticsListener? = null
) : PagingViewAdapter() {

    override fun createViewHolder(
        inflater: LayoutInflater, parent: ViewGroup, type: Int
    ): ItemViewHolder {
        // Searches ViewType for the entry whose type number matches; a number with no match gives
        // null, which falls through to the else branch.
        return when (ViewType.values().find { it.type == type }) {
            ViewType.FAILED_TO_LOAD -> FailedToLoadViewHolder(parent, onClickListener)
            ViewType.CARD_HOVERBOX, ViewType.CARD_HOVERBOX_WITH_TITLE -> {
                // Passing the parent with attachToRoot false gives the card its layout params but
                // leaves attaching to the recycler; both hoverbox variants share this layout.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.grid_card_hoverbox, parent, false)
                CardHoverboxViewHolder(view, onClickListener, analytics)
            }
            ViewType.CARD_DEFAULT, ViewType.CARD_DEFAULT_EMPTY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.grid_card_default, parent, false)
                CardDefaultViewHolder(view, onClickListener, analytics)
            }
            else -> {
                // An unknown type is logged and gets a blank View, so the grid keeps laying out
                // instead of failing on an unexpected type.
                Log2.logger.log("$type does not have viewholder.")
                EmptyViewHolder(View(parent.context))
            }
        }
    }
}
