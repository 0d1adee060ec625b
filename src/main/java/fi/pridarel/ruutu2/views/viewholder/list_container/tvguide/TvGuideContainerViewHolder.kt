/*
 * Binds a horizontal row: a header built from label parts, and a content list filled from a paging
 * flow. Each bind clears and rebuilds the header views. It also cancels any earlier collection and
 * launches a new one in lifecycleScope, which pushes each PagingData into the ContentAdapter.
 * onViewDetached cancels that collection, so data flows only between a bind and the next bind or
 * detach. A header click navigates to the row's labelAction.
 */
package fi.pridarel.ruutu2.views.viewholder.list_container.tvguide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.paging.cachedIn
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import listeners.ClickListener
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.views.capi.base.ContentAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.browsing.createLabel
import app.browsing.createRowImage
import logging.Log2
import app.browsing.carousel.TvGuideContainerData
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem

class TvGuideContainerViewHolder(
    parent: ViewGroup,
    private val clickListener: ClickListener,
    private val lifecycleScope: LifecycleCoroutineScope,
) : ItemViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.horizontal_large_row, parent, false)
) {

    private val contentRecyclerView: RecyclerView = itemView.findViewById(R.id.content_recycler_view)
    private val labelContainer: LinearLayout = itemView.findViewById(R.id.label_container)
    /**
     * Each holder gets its own RecycledViewPool, so its child views are not shared with other
     * rows.
     */
    private val contentAdapter = ContentAdapter(clickListener, lifecycleScope, RecyclerView.RecycledViewPool(), null)
    private var collectJob: Job? = null

    init {
        contentRecyclerView.adapter = contentAdapter
        contentRecyclerView.setItemViewCacheSize(1)
        contentRecyclerView.setHasFixedSize(false)
        contentRecyclerView.layoutManager =
            LinearLayoutManager(contentRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun bindItem(item: TvGuideContainerData) {
        // Labels are appended below. Without this clear, a recycled holder would stack the new
        // labels after the old ones.
        labelContainer.removeAllViews()

        // A label without parts falls back to the plain title
        if (item.label?.labelParts?.isEmpty() == true) {
            labelContainer.addView(createLabel(item.title, itemView.context))
        } else {
            // A null label adds nothing in either branch, so the header stays empty. A part with
            // both text and image adds the text view first, then the image.
            item.label?.labelParts?.forEach { part ->
                part.text?.let { labelContainer.addView(createLabel(it, itemView.context)) }
                part.image?.let { labelContainer.addView(createRowImage(it, itemView.context)) }
            }
        }

        labelContainer.setOnClickListener { onItemClick(item, this, it) }

        // Cancelling first stops a flow from the previous item from submitting pages into the
        // shared adapter after rebinding.
        collectJob?.cancel()
        collectJob =
            lifecycleScope.launch {
                // catch logs the failure and then ends the flow, so the list keeps the pages it
                // already has. cachedIn(this) ties the cache to this launched coroutine, so
                // cancelling the job also drops the cache. collectLatest cancels an unfinished
                // submitData when newer PagingData arrives.
                item.data
                    .catch { throwable ->
                        Log2.error(throwable, "Failed to collect paging data.")
                    }.cachedIn(this)
                    .collectLatest { contentAdapter.submitData(it) }
            }
    }

    private fun onItemClick(
        item: TvGuideContainerData,
        holder: TvGuideContainerViewHolder,
        view: View,
    ) {
        item.labelAction?.let {
            holder.clickListener.onNavigate(it)
        }
    }

    override fun bind(item: ListItem) {
        if (item is TvGuideContainerData) {
            bindItem(item)
        }
    }

    override fun onViewDetached() {
        // Nulling the job as well lets the next bind start fresh, with no stale reference held.
        collectJob?.cancel()
        collectJob = null
        super.onViewDetached()
    }
}
