/*
 * Binds a list row that shows a labelled horizontal carousel of cards. bind builds the label
 * strip, adds a clickable chevron when the item has an action, and starts a coroutine that feeds
 * the item's paging flow into the inner adapter. labelJob holds that coroutine: it is cancelled
 * before each new launch and on detach, so a recycled holder never keeps submitting an earlier
 * item's pages. Label clicks go to the click listener, and target navigations also log an
 * analytics event.
 */
package fi.pridarel.ruutu2.views.viewholder.carousel

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.paging.cachedIn
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.thirdpresence.ruutu.R
import decoration.BorderDecoration
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.ParamKey
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import app.browsing.carousel.CarouselViewHolderData
import app.browsing.carousel.NavigationAction
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.browsing.createChevronIcon
import app.browsing.createLabel
import app.browsing.createRowImage
import listeners.ClickListener
import logging.Log2
import analytics2.AnalyticsListener

/**
 * Carousel view holder
 */
class CarouselViewHolder(
    view: View,
    private val onClickListener: ClickListener,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val sharedPool: RecyclerView.RecycledViewPool,
    private val analytics: AnalyticsListener?,
) : ItemViewHolder(view) {

    /**
     * Holds at most one running paging collection for this holder.
     */
    private var labelJob: Job? = null

    private val recyclerView = itemView.findViewById<RecyclerView>(R.id.content_recycler_view)

    private val labelContainer = itemView.findViewById<LinearLayout>(R.id.label_container)

    /**
     * One inner adapter per holder, reused across binds; each submitData replaces what it shows.
     */
    private val adapter = CarouselViewHolderFactory(onClickListener, analytics)

    init {
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.itemAnimator = null // removes animation for item update
        recyclerView.addItemDecoration(
            BorderDecoration(
                recyclerView.resources.getDimensionPixelSize(R.dimen.padding_xs)
            )
        )
        // The caller supplies the pool, so card holders can be reused across every carousel that
        // shares it.
        recyclerView.setRecycledViewPool(sharedPool)
    }

    private fun bindLabels(item: CarouselViewHolderData) {
        // Views from the previous binding are cleared first, or labels would pile up in a recycled
        // row.
        labelContainer.removeAllViews()
        if (item.isEmptyTitleAndLabel()) {
            labelContainer.visibility = View.GONE
        } else {
            // This is true only when a label exists with an empty parts list; if the label or its
            // parts are null it is false, and the safe-call loop below adds nothing.
            val shouldUseTitleAsFallback = item.label?.labelParts?.isEmpty() == true
            if (shouldUseTitleAsFallback) {
                labelContainer.addView(
                    createLabel(item.title, itemView.context),
                )
            } else {
                // Each part adds its text, its image, or both, text first.
                item.label?.labelParts?.forEach {
                    it.text?.let { str ->
                        labelContainer.addView(createLabel(str, context = itemView.context))
                    }
                    it.image?.let { img ->
                        labelContainer.addView(
                            createRowImage(
                                imageUrl = img,
                                context = itemView.context,
                            )
                        )
                    }
                }
            }

            labelContainer.visibility = View.VISIBLE
            // With an action, the chevron goes last and the whole strip becomes clickable; without
            // one, the listener is cleared so a recycled strip does not fire the previous item's
            // action.
            item.action?.let {
                labelContainer.addView(createChevronIcon(itemView.context))
                labelContainer.setOnClickListener { _ ->
                    handleCardClick(
                        holder = this,
                        action = it,
                        item = item,
                    )
                }
            } ?: labelContainer.setOnClickListener(null)
        }

        // This runs whether or not the labels are shown, so every bound carousel loads its cards.
        labelJob?.cancel()
        labelJob = lifecycleScope.launch {
            // catch logs a failed flow and ends the collection instead of crashing. cachedIn(this)
            // ties the paging cache to this launched coroutine, so cancelling labelJob also drops
            // the cache. collectLatest abandons a pending submitData when newer data arrives.
            item.data
                .catch { e -> Log2.logger.error(e, "Failed to collect paging data.") }
                .cachedIn(this)
                .collectLatest {
                    adapter.submitData(it)
                }
        }
    }

    private fun handleCardClick(
        holder: CarouselViewHolder,
        action: NavigationAction,
        item: CarouselViewHolderData
    ) {
        // Navigation runs for every action; the category-open event is logged only for
        // TargetNavigationAction, with the carousel title as payload.
        holder.onClickListener.onNavigate(action)
        if (action is NavigationAction.TargetNavigationAction) {
            Analytics.logEventWithPayload(
                AnalyticsEvent.CATEGORY_OPEN_CLICK,
                mapOf(
                    ParamKey.CONTENT_TITLE to item.title
                )
            )
        }
    }

    /**
     * Items of any other type are ignored and leave the row as it was.
     */
    override fun bind(item: ListItem) {
        if (item is CarouselViewHolderData) {
            bindLabels(item)
            // Tracked on every bind, so rebinding the same item reports its show event again.
            analytics?.trackView(item.showEvent)
        }
    }

    /**
     * Stops the collection before the base class handles the detach.
     */
    override fun onViewDetached() {
        labelJob?.cancel()
        labelJob = null
        super.onViewDetached()
    }

}
