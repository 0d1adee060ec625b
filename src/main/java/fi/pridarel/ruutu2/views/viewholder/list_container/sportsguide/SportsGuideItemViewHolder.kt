/*
 * Binds one program row of a day card: start time, title, subtitle, info icons and a progress bar.
 * When the row has an action, tapping it logs an analytics event carrying the row title and then
 * navigates to that action. Rows without an action ignore taps. Items that are not a
 * SportsGuideRow are ignored and leave the previous row's content shown.
 */
package fi.pridarel.ruutu2.views.viewholder.list_container.sportsguide

import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.ParamKey
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.browsing.carousel.SportsGuideCardViewHolderData.SportsGuideRow
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.util.updateTimebar
import listeners.ClickListener
import app.browsing.showInfoIcons
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem

class SportsGuideItemViewHolder(parent: ViewGroup, private val clickListener: ClickListener) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_sports_tv_guide_item, parent, false)) {
    private val startTimeView: TextView = itemView.findViewById(R.id.start_time)
    private val titleView: TextView = itemView.findViewById(R.id.component_guide_title)
    private val seriesTitleView: TextView = itemView.findViewById(R.id.component_guide_series_title)
    private val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
    private val infoIcons: LinearLayout = itemView.findViewById(R.id.info_icons)

    override fun bind(item: ListItem) {
        when (item) {
            is SportsGuideRow -> {
                bindRow(item)
            }
            else -> {}
        }
    }

    private fun bindRow(row: SportsGuideRow) {
        startTimeView.text = row.startTime
        titleView.text = row.title
        seriesTitleView.text = row.subtitle

        showInfoIcons(row.icons, infoIcons)
        progressBar.updateTimebar(row.progress, 0)

        // The listener is replaced on every bind, so a recycled holder acts on the row it now
        // shows. The action is read from that row at click time.
        itemView.setOnClickListener {
            val action = row.action
            if (action != null) {
                Analytics.logEventWithPayload(
                    AnalyticsEvent.SPORTS_GUIDE_OPEN_CLICK,
                    mapOf(ParamKey.CONTENT_TITLE to row.title),
                )

                clickListener.onNavigate(action)
            }
        }
    }
}
