/*
 * Shows a horizontally scrolling, paged sports guide. newInstance puts a URL and a parameter map
 * into the arguments, and onCreate passes them to the view model. onViewCreated then sets up the
 * list, a paging adapter with a load-state footer, and the filter button. While the view is
 * resumed, paging data from the view model goes to the adapter, a selected-series count updates
 * the view, and the loading indicator is hidden once refresh finishes with no pages left. Item
 * actions come back through onNavigate and go either to the activity's navigation view model or to
 * the guide's own view model.
 */
package fi.pridarel.ruutu2.views.capi.sports_guide

import pagingadapters.SportsGuidePagingAdapter as SportsGuideAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player as y2_2
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.util.doOnApplyWindowInsets
import fi.pridarel.ruutu2.views.capi.base.CapiLoadStateAdapter as LoadStateAdapter
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import listeners.ClickListener
import logging.Log2
import app.browsing.carousel.NavigationAction
import java.lang.ref.WeakReference

class SportsGuideFragment : SportsGuideHiltFragment(), ClickListener {

    /**
     * Activity-scoped, so it is shared with other fragments of the same activity, while the guide
     * view model below belongs to this fragment only.
     */
    private val navViewModelDelegate: NavViewModel by activityViewModels()
    private val sportsGuideViewModelDelegate: SportsGuideViewModel by viewModels()

    private lateinit var recyclerView: RecyclerView
    /**
     * Nullable so onDestroyView can release it; the collectors use safe calls and do nothing while
     * it is null.
     */
    private var adapter: SportsGuideAdapter? = null


    override fun setPlayerRef(weakReference: WeakReference<y2_2>) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = requireArguments().getString(URL_KEY)
        // The cast depends on newInstance having stored a HashMap under this key.
        val params = requireArguments().getSerializable(PARAMS_KEY) as HashMap<String, String>
        // Throws if the fragment was created without a URL argument, so instances should come from
        // newInstance.
        sportsGuideViewModelDelegate.saveCurrentComponent(url!!, params)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View{
        val inflate = inflater.inflate(R.layout.fragment_sports_guide, container, false)

        // Only the bottom padding follows the system inset, so the last items can scroll clear of
        // the bottom system bar while the other padding stays as laid out.
        inflate.findViewById<SportsGuideView>(R.id.sports_guide_view).recyclerView.doOnApplyWindowInsets { view, inset, _ ->
            view.setPadding(
                view.paddingLeft, view.paddingTop, view.paddingRight, inset.systemWindowInsetBottom
            )
        }

        return inflate
    }

    override fun onDestroyView() {
        adapter = null
        recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: recyclerView must be assigned before setupAdapter uses it, and the
        // adapter must exist before the flows start, or their safe calls find null and collect
        // nothing.
        setupRecyclerView()
        setupAdapter()
        setupFilterButton()
        startListeningToLoadStateFlow()
        startListeningToPageFlow()
    }

    private fun setupRecyclerView() {
        recyclerView = requireView().findViewById<SportsGuideView>(R.id.sports_guide_view).recyclerView
        recyclerView.layoutManager = LinearLayoutManager(
                requireContext(), RecyclerView.HORIZONTAL, false
        )
        recyclerView.isNestedScrollingEnabled = true
    }

    private fun setupAdapter() {
        adapter = SportsGuideAdapter(this)
        // The RecyclerView gets the combined adapter with the footer, while the field keeps the
        // bare paging adapter for submitData and loadStateFlow.
        recyclerView.adapter = adapter?.withLoadStateFooter(LoadStateAdapter(0))
    }

    private fun setupFilterButton() {
        requireView().findViewById<SportsGuideView>(R.id.sports_guide_view).filterButton.setOnClickListener { onFilterButtonClick(it) }
    }

    private fun onFilterButtonClick(view: View) {
        navViewModelDelegate.navigateToSportsFiltering()
    }

    private fun startListeningToLoadStateFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below RESUMED and starts again on resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The indicator is only ever hidden here, never shown again.
                adapter?.loadStateFlow?.collectLatest { combinedLoadStates ->
                    // Hide the loading indicator once paging has reached its end
                    if (
                        combinedLoadStates.refresh is LoadState.NotLoading &&
                        combinedLoadStates.refresh.endOfPaginationReached
                    ) requireView().findViewById<FrameLayout>(R.id.loading_indicator_container).visibility = View.GONE
                }
            }
        }
    }

    private fun startListeningToPageFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Each flow gets its own child coroutine because collectLatest never returns, so a
                // second collect in the same coroutine would never run.
                launch {
                    // collectLatest cancels a pending submitData when newer paging data arrives.
                    sportsGuideViewModelDelegate.view.collectLatest { pagingData ->
                        adapter?.submitData(pagingData)
                    }
                }
                launch {
                    sportsGuideViewModelDelegate.getSelectedSeriesQuantity().collectLatest { quantity ->
                        requireView().findViewById<SportsGuideView>(R.id.sports_guide_view).setSeriesQuantity(quantity)
                    }
                }
            }
        }
    }

    override fun refresh() = Log2.instance.log("Refresh not implemented.")

    companion object {
        private const val URL_KEY = "URL_KEY"
        private const val PARAMS_KEY = "PARAMS_KEY"

        private val TAG = SportsGuideFragment::class.simpleName
        fun getTag() = TAG

        fun newInstance(url: String, params: Map<String, String>): SportsGuideFragment {
            val bundle = Bundle()
            bundle.putString(URL_KEY, url)
            // Copying into a HashMap gives a Serializable value that onCreate can read back with
            // its cast.
            val map = HashMap<String, String>()
            map.putAll(params)
            bundle.putSerializable(PARAMS_KEY, map)
            val fragment = SportsGuideFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onNavigate(action: NavigationAction) {
        // Action types other than these two are ignored.
        if (action is NavigationAction.TargetNavigationAction) {
            navViewModelDelegate.handleOnClickAction(action)
        } else if (action is NavigationAction.ToggleAction) {
            sportsGuideViewModelDelegate.handleAction(action)
        }
    }
}
