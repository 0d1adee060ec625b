/*
 * Shows a season selector spinner above a list or grid of episodes for a
 * TabContainerViewHolderData. bindSeasons chooses the starting index, and setupSpinner fills and
 * styles the spinner. Each selection records the choice and starts collecting that tab's paging
 * flow into the shared GridAdapter. Only one collection job runs at a time: a new selection
 * cancels the old one, and detaching the view also cancels it. selectedSeason keeps the chosen
 * index keyed by item id, so rebinding the same item restores the choice.
 */
package fi.pridarel.ruutu2.views.viewholder.tab

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browsing.carousel.TabContainerViewHolderData
import com.thirdpresence.ruutu.R
import decoration.GridSpacingItemDecoration
import fi.pridarel.ruutu2.views.capi.grid.GridAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import listeners.ClickListener
import app.browsing.dpToPx
import app.browsing.isTablet
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import timber.log.Timber

class TabContainerViewHolder(
    parent: ViewGroup,
    onClickListener: ClickListener,
    private val lifecycleScope: LifecycleCoroutineScope
) : ItemViewHolder(
    LayoutInflater
        .from(parent.context)
        .inflate(R.layout.tab_container, parent, false)
) {
    private val seasonSpinner: Spinner = itemView.findViewById(R.id.season_selector)
    private val spinnerContainer: LinearLayout = itemView.findViewById(R.id.season_selector_container)
    private val seasonRecyclerView: RecyclerView = itemView.findViewById(R.id.season)
    /**
     * One adapter is shared across all binds, and each selected tab's paging data is submitted to
     * it.
     */
    private val adapter = GridAdapter(onClickListener)

    /**
     * Job of the running paging collection, or null when nothing is being collected.
     */
    private var pagingJob: Job? = null
    /**
     * Pair of item id and spinner index, applied only when its id matches the id of the item being
     * bound.
     */
    private var selectedSeason: Pair<String, Int>? = null

    /**
     * The layout manager and decoration are created once here, so the tablet check and column
     * count are fixed at construction.
     */
    init {
        seasonRecyclerView.adapter = adapter
        seasonRecyclerView.layoutManager = createLayoutManager()
        createItemDecoration()?.let { seasonRecyclerView.addItemDecoration(it) }
    }

    override fun bind(item: ListItem) {
        if (item is TabContainerViewHolderData) bindSeasons(item)
    }

    override fun onViewDetached() {
        // Collection restarts only when a spinner selection calls collectPagingData again.
        pagingJob?.cancel()
        pagingJob = null
        super.onViewDetached()
    }

    fun setSelectedSeason(season: Pair<String, Int>) {
        selectedSeason = season
    }

    private fun bindSeasons(item: TabContainerViewHolderData) {
        val data = item.toPairs()
        val defaultId = item.tabs.firstOrNull { it.default }?.id
        // Example: tab ids a, b, c with b marked default give index 1. No default, or a default id
        // not in data, falls back to 0.
        var selectedIndex = data.indexOfFirst { it.first == defaultId }
            .takeUnless { it == -1 } ?: 0
        selectedSeason?.let {
            if (it.first == item.id)
                selectedIndex = it.second
        }

        setupSpinner(data, selectedIndex) { index ->
            val id = data[index].first
            val tab = item.tabs.firstOrNull { it.id == id }
            setSelectedSeason(item.id to index)
            tab?.items?.let { collectPagingData(it) }
        }
    }

    private fun setupSpinner(data: List<Pair<String, String>>, index: Int, onSelected: (Int) -> Unit) {
        val context = itemView.context
        val titles = data.map { it.second }
        val adapter = ArrayAdapter(context, R.layout.series_spinner_item, titles)
        adapter.setDropDownViewResource(R.layout.series_spinner_item_dropdown)

        seasonSpinner.adapter = adapter
        // The listener is attached before setSelection, so the initial selection is also reported
        // to onSelected and loads that tab.
        seasonSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onSelected(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // With one season, the spinner is disabled and loses its arrow background, margin and
        // padding, so it reads as a plain label. Any other size, including empty, gets the arrow,
        // a 10dp margin and 8dp start padding.
        when (data.size) {
            1 -> {
                seasonSpinner.isEnabled = false
                seasonSpinner.setBackgroundResource(0)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.START or Gravity.CENTER
                params.setMarginStart(0)
                spinnerContainer.layoutParams = params
                seasonSpinner.setPadding(0, 0, 0, 0)
            }

            else -> {
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.START or Gravity.CENTER
                params.setMarginStart(10f.dpToPx(spinnerContainer.context))
                spinnerContainer.layoutParams = params
                seasonSpinner.setPadding(8f.dpToPx(seasonSpinner.context), 0, 0, 0)
                seasonSpinner.isEnabled = true
                seasonSpinner.setBackgroundResource(R.drawable.series_spinner_triangle)
            }
        }

        seasonSpinner.setSelection(index, false)
    }

    private fun createLayoutManager(): RecyclerView.LayoutManager {
        val context = itemView.context
        // Phones get a single-column vertical list, and tablets get a grid.
        return if (context.isTablet()) {
            val padding = context.resources.getDimensionPixelOffset(R.dimen.padding_xs)
            val columns = calculateSpanCount(padding)
            GridLayoutManager(context, columns)
        } else {
            LinearLayoutManager(context)
        }
    }

    private fun createItemDecoration(): RecyclerView.ItemDecoration? {
        val context = itemView.context
        return if (context.isTablet()) {
            val padding = context.resources.getDimensionPixelOffset(R.dimen.padding_s)
            GridSpacingItemDecoration(calculateSpanCount(padding), padding)
        } else {
            null
        }
    }

    // Number of cards that fit side by side in the screen width.
    private fun calculateSpanCount(spacing: Int): Int {
        // Integer division drops the remainder. For example, a 1080px screen with a 320px card
        // gives 3 columns.
        val cardWidth = itemView.context.resources.getDimensionPixelOffset(R.dimen.card_width)
        return itemView.context.resources.displayMetrics.widthPixels / cardWidth
    }


    private fun collectPagingData(items: Flow<PagingData<ListItem>>) {
        // The old job is cancelled so that two tabs' flows never submit to the same adapter at
        // once.
        pagingJob?.cancel()
        pagingJob = null
        pagingJob = lifecycleScope.launch {
            // catch logs the error and ends the flow. cachedIn(this) ties the cache to this job,
            // so cancelling the job drops it. collectLatest abandons a pending submitData when
            // newer PagingData arrives.
            items.catch { throwable ->
                Timber.e(throwable, "Failed to collect paging data.")
            }.cachedIn(this).collectLatest { data ->
                adapter.submitData(data)
            }
        }
    }
}
