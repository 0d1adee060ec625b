/*
 * Shows a paged content list in a pull-to-refresh container. onCreateView inflates the layout and
 * sets insets and the spinner offset. onViewCreated then builds the layout manager, decoration and
 * paging adapter, and starts two collectors. A swipe or refresh() turns the spinner on and calls
 * viewModel.updateRefreshTime; the spinner goes off when the next PagingData from
 * viewModel.pagedContent is submitted. A weakly held player set through setPlayerRef is stopped
 * and released on navigation and when the view is destroyed.
 */
package fi.pridarel.ruutu2.views.capi.base

import app.browsing2.PagingViewAdapter
import app.analytics.ActivityListener
import app.analytics.UserInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.exoplayer2.Player as y2_2
import com.thirdpresence.ruutu.R
import decoration.PaddingItemDecoration
import fi.pridarel.browsing.util.doOnApplyWindowInsets
import fi.pridarel.googlecast.casting.CastPlayer
import fi.pridarel.ruutu2.RuutuApplication
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import listeners.ClickListener
import logging.Log2
import app.browsing.carousel.NavigationAction
import java.lang.ref.WeakReference

abstract class BaseFragment : InjectableBaseFragment(), ClickListener {

    /**
     * Must be assigned before handleEvent runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var screenTracker: ActivityListener

    /**
     * The weak reference does not keep the player alive; once it is collected, the stop and
     * release calls are skipped.
     */
    private var playerRef: WeakReference<y2_2>? = null

    protected lateinit var recyclerView: RecyclerView

    /**
     * Nullable so onDestroyView can drop it; every use goes through a safe call.
     */
    private var adapter: PagingViewAdapter? = null

    abstract val viewModel: BaseViewModel

    /**
     * Read once, when the fragment is constructed.
     */
    protected val services: CastPlayer? = RuutuApplication.getEnv().googleCastManager

    /**
     * Needs both the fragment view and recyclerView, so it can only run inside setupRecyclerView
     * after recyclerView is assigned.
     */
    open fun createLayoutManager(): RecyclerView.LayoutManager {
        val linearLayoutManager = object : LinearLayoutManager(context) {
            override fun calculateExtraLayoutSpace(
                state: RecyclerView.State,
                extraLayoutSpace: IntArray
            ) {
                // Lays out 500 extra pixels before and after the visible area so items are ready
                // ahead of scrolling.
                extraLayoutSpace[0] = 500
                extraLayoutSpace[1] = 500

            }
        }

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        recyclerView.setOnScrollChangeListener { _, _, _, _, _ ->
            // Pull-to-refresh is only enabled while the list is at its first item
            try {
                // For example, if item 2 is the first fully visible item, pull-to-refresh is
                // disabled; scrolling back to the top turns it on again.
                swipeRefreshLayout.isEnabled = linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0
            } catch (e: IllegalStateException) {
                Log2.error(e, "Failed to disable / enable swiperefreshlayout")
            }
        }
        return linearLayoutManager
    }

    open fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return PaddingItemDecoration(
          resources.getDimensionPixelOffset(
            R.dimen.padding_s
          )
        )
    }

    open fun setupRecyclerView() {
        recyclerView = requireView().findViewById(R.id.content_recycler_view)
        recyclerView.setHasFixedSize(true)
        // Must come after recyclerView is assigned, because createLayoutManager attaches its
        // scroll listener to it.
        recyclerView.layoutManager = createLayoutManager()
        createItemDecoration()?.let { recyclerView.addItemDecoration(it) }
    }

    private fun setupSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.run {
            resources.getDimensionPixelSize(R.dimen.action_bar_height).let {
                // The spinner starts one action-bar height down and ends at twice that. This runs
                // after onCreateView, so its end offset replaces the three-times value set there.
                setProgressViewOffset(true, it, it * 2)
            }
            setOnRefreshListener(::refresh)
        }
    }

    override fun refresh() {
        view?.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing = true
        // The spinner is switched off only in startListeningToPageFlow, when the next PagingData
        // arrives.
        viewModel.updateRefreshTime()
    }

    open fun createAdapter(): PagingViewAdapter {
        // Reads recyclerView, so setupRecyclerView must run first.
        return ContentAdapter(this, viewLifecycleOwner.lifecycleScope, recyclerView.recycledViewPool, null)
    }

    private fun setupAdapter() {
        adapter = createAdapter()
        // The RecyclerView gets the adapter joined with a load-state footer, while the field keeps
        // the bare adapter for submitData and loadStateFlow.
        recyclerView.adapter = adapter?.withLoadStateFooter(CapiLoadStateAdapter())
    }

    open fun handleEvent(event: UserInfo) {
        screenTracker.onActivityReady(activity, event)
    }

    open fun startListeningToPageFlow() {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout?>(
            R.id.swipeRefreshLayout
        )
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts whenever the view lifecycle climbs back to CREATED.
            // collectLatest cancels a submitData still running when newer data arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.pagedContent.collectLatest { pagingData ->
                    swipeRefreshLayout?.isRefreshing = false
                    adapter?.submitData(pagingData)
                }
            }
        }
    }

    private fun startListeningToLoadStates() {
        viewLifecycleOwner.lifecycleScope.launch {
            // This repeatOnLifecycle uses the fragment's own lifecycle, not the view's, so it
            // collects only while the fragment is resumed.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                adapter?.loadStateFlow?.collectLatest { loadStates ->
                    if (loadStates.append is LoadState.NotLoading && loadStates.append.endOfPaginationReached) {
                        view?.findViewById<FrameLayout?>(R.id.loading_indicator_container)?.apply {
                            isVisible = false
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: the recycler comes before the adapter, and both collectors start only
        // after the adapter exists.
        setupRecyclerView()
        setupAdapter()
        startListeningToLoadStates()
        startListeningToPageFlow()
        setupSwipeRefresh()
    }

    override fun onNavigate(action: NavigationAction) {
        playerRef?.get()?.stop()
        playerRef?.get()?.release()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_page_view, container, false
        )

        val recyclerView = view.findViewById<View>(R.id.content_recycler_view)
        // The bottom window inset becomes bottom padding, so the last items can scroll clear of
        // the system bar.
        recyclerView.doOnApplyWindowInsets { target, insets, _ ->
            val bottomInset = insets.systemWindowInsetBottom
            target.setPadding(
              target.paddingLeft,
              target.paddingTop,
              target.paddingRight,
              bottomInset
            )
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).run {
            setProgressViewOffset(
                true,
                resources.getDimensionPixelOffset(R.dimen.action_bar_height),
                resources.getDimensionPixelOffset(R.dimen.action_bar_height) * 3
            )
        }
        return view
    }

    override fun onDestroyView() {
        playerRef?.get()?.stop()
        playerRef?.get()?.release()
        adapter = null
        // Detaching the adapter lets the RecyclerView release view holders tied to the destroyed
        // view.
        recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun setPlayerRef(weakReference: WeakReference<y2_2>) {
        this.playerRef = weakReference
    }
}
