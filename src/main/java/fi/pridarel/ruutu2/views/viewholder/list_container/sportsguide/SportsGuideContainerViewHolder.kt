/*
 * Binds a sports guide row made of a header built from label parts, a show-more button, a filter
 * button with a series count, and a horizontal paged list of day cards. bind ignores items of any
 * other type. bindItem rebuilds the header, rewires the click handlers and starts one coroutine
 * per bind that feeds paging data into a single adapter. The job field ties that coroutine to the
 * holder: a new bind or a detach cancels it, so an old row's pages are not pushed into a recycled
 * holder.
 */
package fi.pridarel.ruutu2.views.viewholder.list_container.sportsguide

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.paging.cachedIn
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browsing.carousel.SportsGuideContainerViewHolderData
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsGuideView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import listeners.ClickListener
import logging.Log2
import pagingadapters.SportsGuidePagingAdapter
import app.browsing.createLabel
import app.browsing.createRowImage
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem

class SportsGuideContainerViewHolder(
    parent: ViewGroup,
    private val clickListener: ClickListener,
    private val lifecycleScope: LifecycleCoroutineScope,
) : ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.horizontal_row_with_show_more, parent, false)) {
    private val sportsGuideView = itemView.findViewById<SportsGuideView>(R.id.sports_guide_view)
    private val labelContainer = itemView.findViewById<LinearLayout>(R.id.label_container)
    private val showMoreButton = itemView.findViewById<TextView>(R.id.show_more_button)
    private val adapter = SportsGuidePagingAdapter(clickListener)

    /**
     * Collection coroutine of the current bind; null before the first bind and after a detach.
     */
    private var job: Job? = null

    override fun bind(item: ListItem) {
        val data = item as? SportsGuideContainerViewHolderData ?: return
        bindItem(data)
    }

    init {
        with(sportsGuideView.recyclerView) {
            adapter = this@SportsGuideContainerViewHolder.adapter
            setItemViewCacheSize(1)
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        }
    }

    override fun onViewDetached() {
        job?.cancel()
        job = null
        super.onViewDetached()
    }

    private fun bindItem(data: SportsGuideContainerViewHolderData) {
        // Cleared first because the holder is recycled, and a new bind would otherwise append to
        // the previous row's header.
        labelContainer.removeAllViews()

        // A label without parts falls back to the plain title
        when {
            // Only an empty, non-null parts list uses the title. A null label or a null parts list
            // goes to the else branch and adds nothing, leaving the header empty.
            data.label?.labelParts?.isEmpty() == true -> {
                labelContainer.addView(createLabel(data.title, itemView.context))
            }
            else -> {
                // Each part may add a text label, an image, both in that order, or nothing.
                data.label?.labelParts?.forEach {
                    it.text?.let { labelText ->
                        labelContainer.addView(createLabel(labelText, itemView.context))
                    }

                    it.image?.let { image ->
                        labelContainer.addView(createRowImage(image, itemView.context))
                    }
                }
            }
        }

        // The header is clickable even when labelAction is null; the click then does nothing.
        labelContainer.setOnClickListener {
            val labelAction = data.labelAction
            if (labelAction != null) {
                clickListener.onNavigate(labelAction)
            }
        }

        bindShowMoreButton(data)
        bindFilterButton(data)

        // Cancelling first keeps two binds' flows from submitting pages to the one shared adapter.
        job?.cancel()
        // cachedIn(this) scopes the paging cache to this launched coroutine, so cancelling the job
        // also drops the cache.
        job = lifecycleScope.launch {
            data.data
                .catch {
                    // An upstream error is logged and ends the flow, so the list keeps whatever it
                    // last received.
                    Log2.error(it, "Failed to collect paging data.")
                }
                .cachedIn(this)
                .collectLatest {
                    // collectLatest cancels an unfinished submitData when newer PagingData
                    // arrives.
                    adapter.submitData(it)
                }
        }
    }

    private fun bindFilterButton(data: SportsGuideContainerViewHolderData) {
        sportsGuideView.setSeriesQuantity(data.filteredSeriesAmount)
        sportsGuideView.filterButton.setOnClickListener {
            clickListener.onNavigate(data.filterAction)
        }
    }

    private fun bindShowMoreButton(data: SportsGuideContainerViewHolderData) {
        showMoreButton.setOnClickListener {
            clickListener.onNavigate(data.showMoreAction)
        }
    }
}
