/*
 * Shows a scrolling page of content rows whose items come from a BrowsingViewModel, which by
 * default comes from the host activity. onViewCreated wires the pieces in order: the model, the
 * RecyclerView, a PageAdapter sharing the list's view pool, the item subscription, pull-to-refresh
 * and background pre-inflation of row and card views. The touch listener, pull-to-refresh and item
 * updates share the userScrolling flag: once the user touches the list, new items stop putting the
 * list back at its first visible item. Subclasses supply request parameters, the model and the
 * adapter listener through the open methods.
 */
package fi.pridarel.ruutu2.views.pageview

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.views.browsing.BrowsingViewModel
import fi.pridarel.ruutu2.views.browsing.BrowsingViewModelProvider
import fragments.BaseFragment
import inflation.AsyncViewInflater
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.AppLogger
import logging.ErrorLog
import logging.LogTagFactory
import pageadapter.PageAdapter
import pageitems.isLoading
import pagelisteners.PageAdapterListener

/*
    Contains list of content available in this view.
 */
open class PageViewFragment : BaseFragment() {

    /**
     * Becomes true on the first touch of the list; pull-to-refresh and resetScrollFlag clear it.
     */
    private var userScrolling: Boolean = false

    protected lateinit var pageViewViewModel: BrowsingViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PageAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_page_view, container, false)
    }

    override fun onResume() {
        super.onResume()
        pageViewViewModel.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupRecyclerView must run before the adapter is built, since the adapter takes
        // recyclerView's pool; preInflateViews comes last because its callbacks use both.
        pageViewViewModel = getBrowsingViewModel()
        setupRecyclerView()

        // Stable ids are enabled before the adapter is attached on the next step, because
        // RecyclerView rejects this change once the adapter has observers.
        adapter = PageAdapter(recyclerView.recycledViewPool, createAdapterListener(), requireActivity())
            .apply { setHasStableIds(true) }

        recyclerView.adapter = adapter

        subscribeToItems()
        setupPullToRefresh()
        preInflateViews()
    }

    private fun preInflateViews() {
        val inflater = AsyncViewInflater(requireContext())
        val views = mapOf(
            R.layout.main_promo_pager to 1,
            R.layout.horizontal_row to 10,
            R.layout.list_item_large to 15,
            R.layout.card_sports_tv_guide to 14,
            R.layout.card_tv_guide to 10,
            R.layout.card_stream to 10,
            R.layout.card_thumbnail to 20,
            R.layout.card_with_description to 10,
            R.layout.card_channel to 5,
            R.layout.cms_full to 5
        )

        // Pre-inflation runs only on Android N (API 24) and later; older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (type in views) {
                scheduleInflation(inflater, type.key, type.value)
            }
        }
    }


    private fun setupPullToRefresh() {
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

        // A pull clears userScrolling, so the next item update restores the list's position again.
        refreshLayout.setOnRefreshListener {
            userScrolling = false
            pageViewViewModel.refresh()
        }
    }

    private fun subscribeToItems() {
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val progressBar = requireView().findViewById<ProgressBar>(R.id.splash_spinner)
        // Items come from observeItems, fed with the parameters from createItemsObservable, and
        // are handled on the main thread; errors are only logged.
        addDisposable(pageViewViewModel.observeItems(createItemsObservable())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items ->
                refreshLayout.isRefreshing = false
                // While loading, the list is emptied and the rotating spinner is shown; any other
                // update hides the spinner and shows the items.
                if (items.isLoading()) {
                    adapter.setItems(emptyList())
                    progressBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_buffering))
                    progressBar.visibility = View.VISIBLE
                } else {
                    progressBar.clearAnimation()
                    progressBar.visibility = View.GONE
                    val layoutManager = (recyclerView.layoutManager as LinearLayoutManager?) ?: return@subscribe
                    // Remembers the adapter position of the first visible item before the data is
                    // replaced, falling back to 0 when no holder is found, for example when the
                    // list is empty.
                    val viewHolder = recyclerView.findViewHolderForLayoutPosition(layoutManager.findFirstVisibleItemPosition())
                    val position = viewHolder?.adapterPosition ?: 0
                    adapter.setItems(items)
                    // If item 4 was first visible and the user has not touched the list, item 4 is
                    // scrolled back to offset 0 after the update.
                    if (!userScrolling) {
                        layoutManager.scrollToPositionWithOffset(position, 0)
                    }
                }
            }, { e -> AppLogger.log(LogTagFactory.tagFor(this), "Failed to set content ", e) })
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    protected fun setupRecyclerView() {
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        recyclerView = requireView().findViewById(R.id.content_recycler_view)

        // Marks that the user has touched the list; because the flag is already true by the
        // return, the listener returns false and never consumes the touch.
        recyclerView.setOnTouchListener { _, _ ->
            if (!userScrolling) {
                userScrolling = true
            }

            !userScrolling
        }

        // The list's size does not depend on its content, and with no item animator, setItems
        // swaps content without change animations.
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = null
        val llm = LinearLayoutManager(recyclerView.context)
        llm.setRecycleChildrenOnDetach(true)
        recyclerView.layoutManager = llm

        // Pool caps per view type: putRecycledView drops holders beyond a type's cap, and types
        // not listed here keep RecyclerView's default of 5.
        recyclerView.recycledViewPool.setMaxRecycledViews(R.layout.horizontal_row, 10)
        recyclerView.recycledViewPool.setMaxRecycledViews(R.layout.card_with_description, 10)
        recyclerView.recycledViewPool.setMaxRecycledViews(R.layout.card_thumbnail, 30)
        recyclerView.recycledViewPool.setMaxRecycledViews(R.layout.card_sports_tv_guide, 14)
        recyclerView.recycledViewPool.setMaxRecycledViews(R.layout.list_item_large, 15)
        recyclerView.recycledViewPool.setMaxRecycledViews(R.layout.main_promo_pager, 1)

        // Pull-to-refresh is enabled only while item 0 is fully visible. Once item 0 scrolls
        // partly off, the first fully visible position becomes 1 (or -1 when there is none) and
        // refresh is disabled. Android M and later use the view's scroll-change listener; older
        // versions use ScrollListener, which applies the same rule.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setOnScrollChangeListener { view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                try {
                    refreshLayout.isEnabled = llm.findFirstCompletelyVisibleItemPosition() == 0
                } catch (e: IllegalStateException) {
                    ErrorLog.log("Failed to disable / enable swiperefreshlayout", e)
                }
            }
        } else {
            recyclerView.addOnScrollListener(ScrollListener(refreshLayout, llm))
        }
    }


    protected open fun createItemsObservable(): Observable<Map<String, String>> {
        return Observable.just(emptyMap())
    }

    protected open fun getBrowsingViewModel(): BrowsingViewModel {
        // Requires the host activity to implement BrowsingViewModelProvider, as
        // NotificationsSettingsActivity does; otherwise the cast throws.
        return (lifecycleActivity as BrowsingViewModelProvider).provideBrowsingViewModel()
    }

    protected open fun createAdapterListener(): PageAdapterListener {
        return object : PageAdapterListener {
            override fun onLoadPosition(position: Int) {
                pageViewViewModel.loadPosition(position)
            }

            /**
             * Invalidates the app's content and navigation repositories before asking the model to
             * refresh.
             */
            override fun onReload() {
                RuutuApplication.instance().contentRepository().invalidate()
                RuutuApplication.instance().navigationRepository().invalidate()
                pageViewViewModel.refresh()
            }
        }
    }

    protected fun resetScrollFlag() {
        userScrolling = false
    }

    private fun scheduleInflation(inflater: AsyncViewInflater, layoutId: Int, prefetchCount: Int) {
        val scheduler = Schedulers.computation()
        if (prefetchCount > 0) {
            var i = 0
            // The pool count for the layout is checked before each scheduling, but inflations
            // finish later on the computation scheduler, so pending ones are not counted. With 3
            // holders already pooled and a count of 10, up to ten tasks are queued, and a count of
            // 0 or less queues nothing.
            do {
                if (recyclerView.recycledViewPool.getRecycledViewCount(layoutId) >= prefetchCount) {
                    break
                }
                scheduler.scheduleDirect {
                    inflater.inflate(layoutId, recyclerView) { view, layoutResId, parent ->
                        val vh = adapter.createHolder(layoutResId, view, recyclerView.recycledViewPool)
                        // The holder's private mItemViewType is set by reflection to the layout
                        // id, so the pool files the holder under the same layout-id view types
                        // used for the pool caps.
                        val field = RecyclerView.ViewHolder::class.java.getDeclaredField("mItemViewType")
                        field.isAccessible = true
                        field.setInt(vh, layoutResId)
                        recyclerView.recycledViewPool.putRecycledView(vh)
                    }
                }
            } while (++i < prefetchCount)
        }
    }

    class ScrollListener(
        private val refreshLayout: SwipeRefreshLayout,
        private val llm: LinearLayoutManager
    ) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            try {
                refreshLayout.isEnabled = llm.findFirstCompletelyVisibleItemPosition() == 0
            } catch (e: IllegalStateException) {
                ErrorLog.log("Failed to disable / enable swiperefreshlayout", e)
            }
        }
    }
}
