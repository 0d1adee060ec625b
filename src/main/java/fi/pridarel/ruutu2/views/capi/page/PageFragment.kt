/*
 * Shows one content page as a fragment. The factory stores a page id and optional string
 * parameters in the arguments, onCreate passes them to the page view model, and the adapter gets
 * an analytics tracker whose name depends on whether the activity-wide nav view model treats the
 * id as special. Once the view exists, the fragment pads its list below the action bar, registers
 * its menu for the view's lifetime, and logs a screen event whenever a menu item name appears for
 * the page id. Navigation actions are routed by type to either view model.
 */
package fi.pridarel.ruutu2.views.capi.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.browsing.Page as PageScreen
import app.browsing.carousel.NavigationAction
import app.browsing2.PagingViewAdapter
import analytics2.EventTracker
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.views.capi.base.ContentAdapter
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import logging.Log2

class PageFragment : PageHiltFragment(), MenuProvider {
    override val viewModel: PageViewModel by viewModels()

    // Needed fot accessing navigation view model data
    private val navViewModel: NavViewModel by activityViewModels()

    companion object {
        fun newInstance(id: String, params: Map<String, String>?): PageFragment {
            val bundle = Bundle().apply {
                putString("PAGE_ID", id)
                if (params != null) {
                    // The caller's Map is copied into a HashMap because putSerializable needs a
                    // Serializable value, and HashMap is one.
                    val serializableParams = HashMap<String, String>().also { newParams ->
                        newParams.putAll(params)
                    }
                    putSerializable("PAGE_PARAMS", serializableParams)
                }
            }
            return PageFragment().apply {
                arguments = bundle
            }
        }
    }

    private fun registerMenuProvider() {
        // Tying the provider to viewLifecycleOwner removes it when the view is destroyed, so a
        // recreated view does not register a second provider.
        requireActivity().addMenuProvider(this, viewLifecycleOwner)
    }

    override fun createAdapter(): PagingViewAdapter {
        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        val viewPool = recyclerView.recycledViewPool
        // With no arguments the id is null, and that null is passed to isSpecialAction as is.
        val isFrontPage = navViewModel.isSpecialAction(arguments?.getString("PAGE_ID"))

        // Front page grids have a different name in the grid analytics event
        val gridName = if (isFrontPage) "Frontpage grid" else "Category grid"
        return ContentAdapter(this, lifecycleScope, viewPool, EventTracker(gridName))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, before any view exists, so the view model has its page
        // id and parameters before the adapter or the screen logging need them.
        viewModel.loadFromBundle(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The !! throws if the parent returns no view.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)!!.apply {

            // Leave room for the action bar above the content
            val recyclerView = findViewById<View>(R.id.content_recycler_view)
            // Only the top padding is replaced; the other three sides keep their current values.
            val inset = recyclerView.context.resources.getDimensionPixelSize(R.dimen.action_bar_height)
            recyclerView.setPadding(
                recyclerView.paddingLeft, inset, recyclerView.paddingRight,
                recyclerView.paddingBottom
            )
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerMenuProvider()
        // Log navigation event
        viewLifecycleOwner.lifecycleScope.launch {
            // The flow is collected while the view lifecycle is at least CREATED. filterNotNull
            // drops pages with no menu item, and collectLatest cancels handling of an older name
            // when a newer one arrives.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                navViewModel
                    .menuItemNameForPageId(arguments?.getString("PAGE_ID"))
                    .filterNotNull()
                    .collectLatest { menuItemName ->
                        Log2.logger.log("Menu item name for pageid: ${arguments?.getString("PAGE_ID")}")
                        handleEvent(PageScreen(screenName = menuItemName))
                    }
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clearing first means the menu holds only menu_main items, whatever was in it before.
        menu.clear()
        menuInflater.inflate(R.menu.menu_main, menu)
        // Sets up the cast button on the media route item that was just inflated.
        RuutuApplication.getEnv().googleCastManager.prepareOptionsMenu(menu, R.id.media_route_menu_item)
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home or up button acts as back, and returning true consumes the click.
                requireActivity().onBackPressed()
                return true
            }
        }
        // Returning false leaves every other item unhandled here.
        return false
    }

    override fun onNavigate(action: NavigationAction) {
        // The parent handles the action first; this method then sends target actions to the nav
        // view model and toggles to the page view model, and ignores any other type.
        super.onNavigate(action)
        when (action) {
            is NavigationAction.TargetNavigationAction -> navViewModel.handleOnClickAction(action)
            is NavigationAction.ToggleAction -> viewModel.handleAction(action)
            else -> {
            }
        }
    }
}
