/*
 * Shows promos in a swipeable ViewPager2 with a TabLayout indicator, fed by PagingData from
 * PromoCarouselData. bindItem collects the item's paging flow into a PromoAdapter inside
 * carouselJob, which is cancelled on rebind and on detach. A page-change callback reports a view
 * event for the selected promo and logs the swipe direction compared with the last recorded page.
 * onViewRecycled stops and releases the player found under the pager's first child.
 */
package fi.pridarel.ruutu2.views.viewholder.promo

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.get
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.paging.cachedIn
import androidx.viewpager2.widget.ViewPager2

import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.thirdpresence.ruutu.R

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.ParamKey

import app.browsing.carousel.PromoCarouselData
import app.browsing.carousel.PromoData

import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem

import analytics2.AnalyticsListener

import logging.Log2

import listeners.ClickListener

class PromoCarouselViewHolder(
    parent: ViewGroup,
    onClickListener: ClickListener,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val analytics: AnalyticsListener?
) : ItemViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.main_promo_pager, parent, false)
) {

    private val pager: ViewPager2 = itemView.findViewById(R.id.pager)
    private val indicator: TabLayout = itemView.findViewById(R.id.indicator)
    private val carouselAdapter = PromoAdapter(onClickListener, analytics)
    private var carouselJob: Job? = null
    /**
     * Last page position, used to tell the swipe direction; it changes only when the selected page
     * is PromoData with a showEvent.
     */
    private var currentPage: Int = 0

    override fun bind(item: ListItem) {
        if (item is PromoCarouselData) {
            bindItem(item)
        }
    }

    override fun onViewDetached() {
        carouselJob?.cancel()
        carouselJob = null
        super.onViewDetached()
    }

    override fun onViewRecycled() {
        pager.adapter?.apply {
            // When the adapter holds no pages there is no player to release.
            if (itemCount == 0) return
        }
        val child = pager[0]
        child?.findViewById<StyledPlayerView>(R.id.promo_player)?.player?.run {
            stop()
            release()
        }
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Looks up the selected page in the adapter's current snapshot; null entries are
            // skipped.
            carouselAdapter.snapshot().items[position]?.let {
                if (it is PromoData) {
                    it.showEvent?.let { event ->
                        analytics?.trackView(event)
                        // Example: with currentPage 0 and position 2 this gives swipe left and
                        // stores 2. An equal position returns before any swipe is logged, although
                        // the view event was already tracked.
                        val direction = if (currentPage < position) "swipe left" else
                        { if (currentPage > position) "swipe right" else return}
                        currentPage = position
                        Analytics.logEventWithPayload(
                            AnalyticsEvent.PROMOCAROUSEL_SWIPE,
                            mapOf(
                                ParamKey.SWIPE_DIRECTION to direction)
                        )

                    }
                }
            }
        }
    }

    init {
        pager.adapter = carouselAdapter
        pager.registerOnPageChangeCallback(pageChangeListener)
        // Tabs are made non-clickable, so the indicator only mirrors the pager position.
        TabLayoutMediator(indicator, pager) { tab, _ ->
            tab.view.isClickable = false
        }.attach()
    }

    private fun bindItem(item: PromoCarouselData) {
        carouselJob?.cancel()
        carouselJob = lifecycleScope.launch {
            item.data.catch { e ->
                Log2.error(e, "Failed to collect paging data.")
            }.cachedIn(this).collectLatest {
                carouselAdapter.submitData(it)
            }
        }
    }
}
