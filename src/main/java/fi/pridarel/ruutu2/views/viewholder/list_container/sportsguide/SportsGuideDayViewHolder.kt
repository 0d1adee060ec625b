/*
 * Shows one day card of the sports guide, with a day title above a vertical list of program rows.
 * The nested list's adapter is created once per holder with the given click listener and reused
 * across binds. bind ignores anything but SportsGuideCardViewHolderData, so such an item leaves
 * the previous day's content in place.
 */
package fi.pridarel.ruutu2.views.viewholder.list_container.sportsguide

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browsing.carousel.SportsGuideCardViewHolderData
import com.thirdpresence.ruutu.R
import listeners.ClickListener
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem

class SportsGuideDayViewHolder(
    parent: ViewGroup,
    clickListener: ClickListener,
) : ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_sports_tv_guide, parent, false)) {
    private val dayTitle: TextView = itemView.findViewById(R.id.day_title)
    private val programList: RecyclerView = itemView.findViewById(R.id.program_list)

    private val adapter = SportsGuideAdapterDelegate(clickListener)

    init {
        programList.adapter = adapter
        // No orientation is given, so LinearLayoutManager lays the program rows out vertically.
        programList.layoutManager = LinearLayoutManager(itemView.context)
    }

    override fun bind(item: ListItem) {
        when (item) {
            is SportsGuideCardViewHolderData -> {
                bindDay(item)
            }
            else -> {}
        }
    }

    private fun bindDay(data: SportsGuideCardViewHolderData) {
        dayTitle.text = data.title
        bindPrograms(data.rows)
    }

    private fun bindPrograms(list: List<SportsGuideCardViewHolderData.SportsGuideRow>) {
        // Each bind hands the nested adapter the whole row list of the new day.
        adapter.submitList(list)
    }
}
