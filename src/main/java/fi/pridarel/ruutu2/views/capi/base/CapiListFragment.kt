/*
 * Shows a presenter's list in a RecyclerView inside a swipe-refresh layout, with loading, error
 * and empty views around it. The adapter is built once in onCreate and lives until onDestroy, so
 * the list data outlives each view. The views live only from onCreateView to onDestroyView.
 * onCreateView finds the views and attaches that adapter. onViewCreated then sets up scrolling and
 * pull-to-refresh, and collects presenter.viewStates() while the view is resumed. Each state
 * switches which child view is visible, and each state also clears a pending refresh spinner.
 */
package fi.pridarel.ruutu2.views.capi.base

import viewstate.ViewState.ContentState
import viewstate.ViewState.ContentState.ContentChangedState
import viewstate.ViewState.ErrorState
import viewstate.ViewState.LoadingState
import adapters.ItemAdapter
import decoration.SpacingItemDecoration
import insets.InsetsHelper
import insets.ViewInsetsInfo
import logging.Log2 as Log
import presenters.DefaultListPresenter
import presenters.ListPresenter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import fi.pridarel.ruutu2.R
import fi.pridarel.ruutu2.views.widgets.ErrorView

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

abstract class CapiListFragment : BaseCapiFragment() {
    /**
     * Held across view recreation so submitted items are not lost when only the view is destroyed.
     */
    private var adapter: ItemAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var errorView: ErrorView? = null

    /**
     * Subclasses provide this; its viewStates() flow drives every visibility change in
     * listenViewUpdates.
     */
    abstract val presenter: ListPresenter

    /**
     * Overridable factory, called from onCreate only when no adapter is held.
     */
    open fun createAdapter(): ItemAdapter = DefaultListPresenter(
        this,
        lifecycleScope,
        RecyclerView.v(),
        null,
        this
    )

    /**
     * Shows the spinner at once. The next state emitted by the presenter turns it off again.
     * Without a view, the spinner step is skipped and only the base refresh runs.
     */
    override fun refresh() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        super.refresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A new fragment instance or one past onDestroy has no adapter, so one is built here
        // before onCreateView needs it.
        if (adapter == null) {
            adapter = createAdapter()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        super.onCreateView(inflater, container, savedInstanceState).apply {
            // Prepare RecyclerView, swipeRefreshLayout and errorView
            recyclerView = findViewById<RecyclerView>(R.id.listView).apply {
                // The list gets bottom padding equal to the system window inset, applied through
                // BottomInsetsPadder.
                InsetsHelper.applyInsets(this, BottomInsetsPadder)
            }

            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
                s(
                    true,
                    resources.getDimensionPixelOffset(R.dimen.swipe_refresh_progress_offset),
                    resources.getDimensionPixelOffset(R.dimen.swipe_refresh_progress_offset) * 3
                )
            }

            errorView = findViewById<ErrorView>(R.id.errorView).apply {
                // The error view's retry runs the same refresh as a pull gesture.
                setOnRefreshListener(this@CapiListFragment::refresh)
            }

            // Relies on onCreate having set the adapter, since attachAdapter uses non-null
            // assertions.
            attachAdapter()
        }

    override fun onDestroy() {
        super.onDestroy()

        adapter = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Release views
        recyclerView?.adapter = null
        recyclerView = null

        // Drops the listener that points back to this fragment before the view reference is
        // released.
        errorView?.setOnRefreshListener(null)
        errorView = null
    }

    private fun attachAdapter() {
        // Throws if the view or adapter is gone, so it is only valid between onCreateView and
        // onDestroyView.
        recyclerView!!.adapter = adapter!!
    }

    private fun setupSwipeRefresh(view: View) {
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.run {
            s(
                true,
                resources.getDimensionPixelSize(R.dimen.swipe_refresh_progress_offset),
                resources.getDimensionPixelSize(R.dimen.swipe_refresh_progress_offset) * 2
            )
            // A pull gesture calls refresh, which also sets the spinner explicitly.
            setOnRefreshListener(this@CapiListFragment::refresh)
        }
    }

    private fun setupRecyclerView() {
        recyclerView?.run {
            // Configure layout manager
            layoutManager = PreloadLayoutManager(this@CapiListFragment.context).apply {

                // Disable swipeRefreshLayout when recycler is not in top
                val swipeRefreshLayout =
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

                // On every scroll, pull-to-refresh is enabled only while a2() returns 0.
                recyclerView?.setOnScrollChangeListener { _, _, _, _, _ ->
                    if (swipeRefreshLayout != null) {
                        // A failure while toggling is logged instead of crashing the scroll
                        // callback.
                        try {
                            swipeRefreshLayout.isEnabled = a2() == 0
                        } catch (e: IllegalStateException) {
                            Log.error(e, "Failed to disable / enable swiperefreshlayout")
                        }
                    }
                }
            }

            // RecyclerView size does not depend on adapter contents
            setHasFixedSize(true)

            // Add spacing between items
            j(SpacingItemDecoration(this@CapiListFragment.resources.getDimensionPixelOffset(R.dimen.list_item_spacing)))
        }
    }

    private fun listenViewUpdates(view: View) {
        val listView = view.findViewById<View>(R.id.listView)
        val emptyView = view.findViewById<View>(R.id.emptyView)
        val loadingView = view.findViewById<View>(R.id.loadingView)
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below RESUMED and restarts on resume.
            // collectLatest cancels handling of an older state once a newer one arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                presenter.viewStates().collectLatest { state ->
                    swipeRefreshLayout.isRefreshing = false
                    // Loading, error and list visibility depend only on the state type, so at most
                    // one of them is shown per state.
                    loadingView.isVisible = state is LoadingState
                    errorView?.isVisible = state is ErrorState
                    listView.isVisible = state is ContentState
                    // With ContentChangedState, the empty view shows only for an empty list: zero
                    // items gives both the list and the empty view visible. Other content states
                    // keep its current visibility, and non-content states hide it.
                    emptyView?.isVisible = if (state is ContentChangedState) state.items.isEmpty() else state is ContentState && emptyView.isVisible

                    when (state) {
                        is ErrorState -> errorView?.setState(state)
                        is ContentChangedState -> adapter?.submitList(state.items)
                        else -> {
                            // Loading and unchanged content clear any error shown earlier.
                            errorView?.setState(null)
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onCreateView has stored recyclerView, and requireView() inside needs the view
        // to exist.
        setupRecyclerView()
        setupSwipeRefresh(view)
        listenViewUpdates(view)
    }

    private object BottomInsetsPadder : (View, WindowInsets, ViewInsetsInfo) -> Unit {
        override fun invoke(v: View, insets: WindowInsets, initialState: ViewInsetsInfo) {
            // Only the bottom padding changes: a 48 px bottom inset gives 48 px bottom padding,
            // and the other sides are kept.
            val systemInset = insets.systemWindowInsetBottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, systemInset)
        }
    }

    /**
     * Writes a fixed 500 into both slots of the extra-layout-space array.
     */
    private class PreloadLayoutManager(context: Context?) : LinearLayoutManager(context) {
        override fun R1(state: RecyclerView.B, extraLayoutSpace: IntArray) {
            // Lay out 500px of extra space on both sides
            extraLayoutSpace[0] = 500
            extraLayoutSpace[1] = 500
        }
    }
}
