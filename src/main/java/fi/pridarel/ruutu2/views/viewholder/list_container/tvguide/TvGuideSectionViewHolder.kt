/*
 * Binds one section of a TV guide card: a header text and one row view per program. The rows are
 * inflated into a plain LinearLayout, not a recycled list, so every bind removes and re-inflates
 * all of them. Each row shows start time, title and a progress bar. A row with a navigation action
 * shows the arrow icon and navigates on click. A row without one hides the icon and has no
 * listener.
 */
package fi.pridarel.ruutu2.views.viewholder.list_container.tvguide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import listeners.ClickListener
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.util.updateTimebar
import app.browsing.carousel.NavigationAction
import app.browsing.carousel.TvGuideCardData.TvGuideRow
import app.browsing.carousel.TvGuideCardData.TvGuideSection
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem

class TvGuideSectionViewHolder(
    parent: ViewGroup,
    private val clickListener: ClickListener,
) : ItemViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.card_tv_guide_section, parent, false)
) {

    private val headerText: TextView = itemView.findViewById(R.id.header_text)
    private val programsContainer: LinearLayout = itemView.findViewById(R.id.programs)

    private fun bindSection(item: TvGuideSection) {
        headerText.text = item.sectionTitle
        bindEntries(item.rows)
    }

    private fun bindEntries(entries: List<TvGuideRow>) {
        // Rows are appended below, so without this removal a rebound holder would keep the
        // previous section's rows.
        programsContainer.removeAllViews()
        val layoutInflater = LayoutInflater.from(itemView.context)

        // An empty section still gets one row inflated with no texts or progress set, so it shows
        // whatever the layout itself defines.
        if (entries.isEmpty()) {
            val view = layoutInflater.inflate(R.layout.card_tv_guide_item, programsContainer, false)
            programsContainer.addView(view)
        } else {
            for (entry in entries) {
                val view =
                    layoutInflater.inflate(R.layout.card_tv_guide_item, programsContainer, false)

                val startTime = view.findViewById<TextView>(R.id.start_time)
                val title = view.findViewById<TextView>(R.id.title)

                val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
                val arrowBtn = view.findViewById<ImageView>(R.id.icon)

                startTime.text = entry.startTime

                title.text = entry.title
                progressBar.updateTimebar(entry.progress)
                // A null action means the row has no dialog to open.
                val rowAction = entry.buildRowAction()
                if (rowAction == null) {
                    arrowBtn.visibility = View.GONE
                    view.setOnClickListener(null)
                } else {
                    arrowBtn.visibility = View.VISIBLE
                    // The action is built once per row and captured here, so a click passes on the
                    // same object that made the arrow visible.
                    view.setOnClickListener { onEntryClick(this, rowAction, it) }
                }

                programsContainer.addView(view)
            }
        }
    }

    private fun onEntryClick(
        holder: TvGuideSectionViewHolder,
        action: NavigationAction.NavigateTvGuideDialog,
        imageView: View,
    ) {
        holder.clickListener.onNavigate(action)
    }

    override fun bind(item: ListItem) {
        // Only TvGuideSection items are bound. Any other type leaves the views as they were.
        if (item is TvGuideSection) {
            bindSection(item)
        }
    }
}
