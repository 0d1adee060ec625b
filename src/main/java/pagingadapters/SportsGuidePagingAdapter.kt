package pagingadapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.browsing2.PagingViewAdapter
import app.browsing2.ViewType
import app.empty.EmptyViewHolder
import app.ui.viewholder.ItemViewHolder
import fi.pridarel.ruutu2.views.viewholder.list_container.sportsguide.SportsGuideDayViewHolder
import listeners.ClickListener

/** The days of a sports guide, one card per day; other items get an empty view. */
class SportsGuidePagingAdapter(private val clickListener: ClickListener) : PagingViewAdapter() {
    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): ItemViewHolder =
        when (viewType) {
            ViewType.SPORTS_GUIDE_CARD.type -> SportsGuideDayViewHolder(parent, clickListener)
            else -> EmptyViewHolder(View(parent.context))
        }
}
