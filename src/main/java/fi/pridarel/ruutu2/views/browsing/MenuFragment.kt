/*
 * Shows the navigation menu as an expandable list, keeps its selected entries matched to the
 * current destination, and acts on taps. When the view is created, the list gets a
 * BrowsingMenuAdapter that calls back into this fragment, as the BrowsingActionHandler, when an
 * item is selected. While the view is resumed, destination ids from the parent fragment manager
 * and menus from the shared NavViewModel are combined. The view model marks the selected items in
 * the menu, and the result goes into the adapter. A tap on a Separator refreshes the menu; a tap
 * on a DefaultMenuItem is tracked and its action is dispatched by type.
 */
package fi.pridarel.ruutu2.views.browsing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import fi.pridarel.browsing.util.destinationChanged
import fi.pridarel.core.gatling.v2.Action
import fi.pridarel.core.gatling.v2.FunctionAction
import fi.pridarel.core.gatling.v2.PageAction
import fi.pridarel.core.gatling.v2.UrlAction
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import fk.BaseAnalyticsTracker
import java.lang.ref.WeakReference
import javax.inject.Inject
import app.consent.openUrl
import app.analytics.ActivityListener
import app.analytics.Analytics.logEvent as trackEvent
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import logging.Log2
import app.menu.DefaultMenuItem
import app.menu.MenuItem2
import app.menu.Separator
import com.thirdpresence.ruutu.R

class MenuFragment : InjectableMenuFragment(), BrowsingActionHandler {

    @Inject lateinit var menuDataSource: BaseAnalyticsTracker
    @Inject lateinit var eventLogger: ActivityListener

    /**
     * The view model is scoped to the host activity, so this fragment shares its menus and
     * navigation with the activity's other fragments.
     */
    private val navViewModel by activityViewModels<NavViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(view) {
            val menuList = findViewById<ExpandableListView>(R.id.menu_list_view)
            bindMenuContent(menuList)
            initMenuList(menuList)
        }
    }

    private fun initMenuList(view: ExpandableListView) {
    }

    private fun bindMenuContent(view: ExpandableListView) {
        // The adapter holds this fragment only through a weak reference.
        val menuListAdapter = BrowsingMenuAdapter(WeakReference(this))
        view.setAdapter(menuListAdapter)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view reaches RESUMED and is cancelled when it drops
            // below that state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Combine emits nothing until both flows have produced a value. After that, a
                // change on either side re-marks the tree using the latest value of the other.
                combine(
                    parentFragmentManager.destinationChanged(),
                    navViewModel.menus.filterNotNull()
                ) { destinationId, menuList -> navViewModel.markSelectedItems(destinationId, menuList)
                }.collect { menuTree ->
                    menuListAdapter.setItems(menuTree)
                }
            }
        }
    }

    override fun onItemSelected(menuItem: MenuItem2) {
        if (menuItem is Separator) {
            navViewModel.refreshMenu()
            return
        }
        // Items that are neither separators nor default items are ignored and not tracked.
        if (menuItem !is DefaultMenuItem) {
            return
        }

        val label = menuItem.label
        // A missing label is sent as the text "null", because toString on a null receiver returns
        // that string.
        trackEvent(category = "Etusivu", action = "navi", label = label?.text.toString())

        handleMenuItem(menuItem)
    }

    private fun handleMenuItem(menuItem: DefaultMenuItem) {
        // The first matching type handles the action and returns. An action of any other type does
        // nothing, and a null action is only logged as an error.
        val action: Action? = menuItem.action
        if (action is UrlAction) {
            Log2.tree.log("handleMenuItem urlAction " + action.url)
            // A UrlAction must carry a non-null url here, or this line throws.
            requireActivity().openUrl((action as UrlAction).url!!)
            return
        }
        if (action is PageAction) {
            Log2.tree.log("handleMenuItem pageAction " + (action as PageAction).page_id)
            navViewModel.navigateToPageOrDefault((action as PageAction).page_id)
            return
        }
        if (action is FunctionAction) {
            Log2.tree.log("handleMenuItem functionAction " + (action as FunctionAction).function)
            navViewModel.handleFunction((action as FunctionAction).function)
            return
        }
        if (action == null) {
            Log2.tree.error("handleMenuItem action is null")
        }
    }
}
