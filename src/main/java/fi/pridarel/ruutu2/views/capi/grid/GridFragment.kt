/*
 * Shows a category grid of cards with a toolbar, feeding the grid's paging adapter and view model
 * into a shared base fragment. Tablets get a multi-column grid with spacing, while phones fall
 * back to the base layout manager. The grid's id, type and optional params travel through the
 * fragment arguments built by newInstance and are handed to the view model in onCreate. While the
 * fragment is resumed it follows the view model's title and refresh flows. Target navigation
 * actions go to the activity-scoped NavViewModel, so navigation is shared with the hosting
 * activity.
 */
package fi.pridarel.ruutu2.views.capi.grid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.util.doOnApplyWindowInsets
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import decoration.GridSpacingItemDecoration
import analytics2.EventTracker
import app.browsing.isTablet
import app.browsing2.PagingViewAdapter
import app.browsing.carousel.NavigationAction
import timber.log.Timber

class GridFragment : InjectableGridFragment() {

    private val gridViewModel: GridViewModel by viewModels()
    private val navViewModel: NavViewModel by activityViewModels()

    /**
     * The base class reads this property, so it always gets the fragment-scoped GridViewModel.
     */
    override val viewModel: GridViewModel get() {
        return gridViewModel
    }

    override fun createAdapter(): PagingViewAdapter = GridAdapter(this, EventTracker("Category grid"))

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // The column count comes from spanCount, which is computed again on each call.
        return if (requireContext().isTablet()) {
            GridLayoutManager(requireContext(), spanCount)
        } else {
            super.createLayoutManager()
        }
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        // Uses the same span count as the layout manager, so the spacing matches the columns.
        return if (requireContext().isTablet()) {
            val spacing = resources.getDimensionPixelOffset(R.dimen.padding_s)
            GridSpacingItemDecoration(spanCount, spacing)
        } else {
            null
        }
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    // Number of cards that fit across the screen width
    private val spanCount: Int
        get() {
            // Integer division truncates, so a 1080 px screen with 300 px cards gives 3 columns.
            val spanCount = resources.displayMetrics.widthPixels / resources.getDimensionPixelOffset(R.dimen.card_width)
            return spanCount
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are set by newInstance; a fragment created any other way passes whatever
        // arguments it has, possibly null.
        viewModel.loadGridFromBundle(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_grid, container, false)
        layout.setBackgroundResource(R.drawable.gradient_background_new_design)

        val toolbar = layout.findViewById<Toolbar>(R.id.my_action_bar)
        toolbar.inflateMenu(R.menu.menu_main)
        // A click anywhere on the toolbar acts as back, not only on a navigation icon.
        toolbar.setOnClickListener { v -> onBackClick(v) }

        // The menu is only prepared when services is non-null.
        services?.prepareOptionsMenu(toolbar.menu, R.id.media_route_menu_item)

        // Only the bottom padding follows the system inset, so the last cards can scroll clear of
        // the navigation bar.
        layout.findViewById<View>(R.id.content_recycler_view).doOnApplyWindowInsets { view, insets, _ ->
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                insets.systemWindowInsetBottom
            )
        }

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view drops below RESUMED and restart on
            // resume.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch { viewModel.getTitleFlow().filterNotNull().collect { title -> view.findViewById<Toolbar>(R.id.my_action_bar).title = title } }
                launch { viewModel.refreshFlow.collect { userInfo -> screenTracker.onActivityReady(activity, userInfo) } }
            }
        }
    }

    override fun onNavigate(action: NavigationAction) {
        super.onNavigate(action)
        // Only target actions are forwarded; every other action is just logged.
        if (action is NavigationAction.TargetNavigationAction) {
            navViewModel.handleOnClickAction(action)
        } else {
            Timber.w("$action not handled.")
        }
    }

    companion object Factory {

        fun newInstance(id: String, type: String, params: Map<String, String>?): GridFragment {
            val args = Bundle()
            args.putString("GRID_ID", id)
            args.putString("GRID_TYPE", type)
            // The map is copied into a HashMap because putSerializable needs a Serializable value;
            // null params leave the key absent.
            params?.let { args.putSerializable("GRID_PARAMS", HashMap(it)) }
            val fragment = GridFragment()
            fragment.arguments = args
            return fragment
        }

        val tag: String? = GridFragment::class.simpleName
    }

}
