/*
 * Shows a paged content grid for one content id and type and turns the view model's events into
 * navigation, toasts, login and notification permission prompts. newInstance packs the id, type
 * and optional params into the arguments, and onCreate passes those arguments to
 * ContentViewModel.loadContentFromBundle. While the view is resumed, onViewCreated collects three
 * view model flows. Grid clicks reach onNavigate, which sends target navigation to the
 * activity-scoped NavViewModel and toggles to this fragment's own view model. The notification
 * rationale dialog reports back through the "NOTIFICATIONS_REQUEST" fragment result.
 */
package fi.pridarel.ruutu2.views.capi.content

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.browsing.carousel.NavigationAction
import app.browsing2.PagingViewAdapter
import app.permission.PermissionChecker
import app.permission.PermissionResult
import analytics2.EventTracker
import fi.pridarel.browsing.util.doOnApplyWindowInsets
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.views.auth.AuthActivity
import fi.pridarel.ruutu2.views.capi.base.BaseViewModel
import fi.pridarel.ruutu2.views.capi.base.ContentAdapter
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import fi.pridarel.ruutu2.views.notifications.rationale.NotificationsRationaleFragment
import com.thirdpresence.ruutu.R
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class ContentFragment : InjectableContentFragment(), MenuProvider {
    @Inject
    lateinit var permissions: PermissionChecker

    override val viewModel: ContentViewModel by viewModels()
    /**
     * Scoped to the activity, so navigation requests go to a model shared with the host instead of
     * to this fragment's own model.
     */
    private val navViewModel: NavViewModel by activityViewModels()

    override fun createAdapter(): PagingViewAdapter {
        // This reads viewLifecycleOwner and recyclerView, so it only works once the fragment's
        // view exists.
        return ContentAdapter(
            clickListener = this,
            lifecycleScope = this.viewLifecycleOwner.lifecycleScope,
            sharedPool = this.recyclerView.recycledViewPool,
            analytics = EventTracker("Content grid")
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading in onCreate means it does not run again when only the view is recreated, for
        // example when returning from the back stack.
        viewModel.loadContentFromBundle(arguments)

        // The listener is registered in onCreate so it is in place before the rationale dialog can
        // return. Only a true NOTIFICATIONS_ENABLED marks the permission as handled. False or a
        // missing key leaves the state unchanged.
        setFragmentResultListener("NOTIFICATIONS_REQUEST") { _, bundle ->
            if (bundle.getBoolean("NOTIFICATIONS_ENABLED")) {
                viewModel.markPermissionHandled()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_content, container, false)
        (view.findViewById(R.id.my_action_bar) as Toolbar).apply {
            inflateMenu(R.menu.menu_main)
            setOnClickListener { requireActivity().onBackPressed() }
            services?.prepareOptionsMenu(menu, R.id.media_route_menu_item)
        }
        // The bottom system inset becomes bottom padding so the last rows can scroll clear of the
        // navigation bar. The other three paddings keep their layout values.
        view.findViewById<View>(R.id.content_recycler_view).doOnApplyWindowInsets { v, insets, _ ->
            v.setPadding(
                v.paddingLeft,
                v.paddingTop,
                v.paddingRight,
                insets.systemWindowInsetBottom,
            )
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tying the provider to viewLifecycleOwner removes the menu items when the view is
        // destroyed, so they do not pile up across view recreations.
        registerMenuProvider()

        viewLifecycleOwner.lifecycleScope.launch {
            // All three collectors start on each resume and are cancelled when the view leaves the
            // resumed state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    viewModel.uiEvents.collect { event ->
                        if (event == BaseViewModel.UiEvent.AuthEvent.LoginRequiredEvent) {
                            AuthActivity.start(requireActivity())
                        } else if (event is BaseViewModel.UiEvent.Toast) {
                            Toast.makeText(requireContext(), event.textResId, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                launch {
                    viewModel.refreshFlow.collect { event -> handleEvent(event) }
                }
                launch {
                    viewModel.permissionCheckState
                        .filterNotNull()
                        .filterNot {
                            // Drops states that were already processed, so an unchanged state
                            // emitted again after a later resume does not prompt a second time.
                            it.handled
                        }
                        .collect { permissionCheckState ->
                            permissionCheckState.handled = true
                            // When the permission is denied, the rationale dialog is shown, and
                            // its answer comes back through the listener registered in onCreate.
                            // When it is granted, the pending action runs at once.
                            when (permissions.checkPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                                is PermissionResult.Denied -> {
                                    NotificationsRationaleFragment().show(parentFragmentManager, NotificationsRationaleFragment.tag)
                                }
                                PermissionResult.Granted -> {
                                    permissionCheckState.action.invoke()
                                }
                            }
                        }
                }
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_main, menu)
        RuutuApplication.getEnv().googleCastManager.prepareOptionsMenu(menu, R.id.media_route_menu_item)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            // This consumes the toolbar's home item as a back press. Returning false for other
            // items leaves them to other menu providers.
            android.R.id.home -> {
                requireActivity().onBackPressed()
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onNavigate(action: NavigationAction) {
        // The base handling runs first. Only the two action types below get extra routing, and any
        // other type reaches only super.
        super.onNavigate(action)
        when (action) {
            is NavigationAction.TargetNavigationAction -> {
                navViewModel.handleOnClickAction(action)
            }
            is NavigationAction.ToggleAction -> {
                viewModel.handleAction(action)
            }
        }
    }

    private fun registerMenuProvider() {
        requireActivity().addMenuProvider(this, viewLifecycleOwner)
    }

    companion object {
        private val TAG = ContentFragment::class.simpleName
        fun newInstance(id: String, type: String, params: Map<String, String>?): ContentFragment {
            val args = Bundle().apply {
                putString("CONTENT_ID", id)
                putString("CONTENT_TYPE", type)
                if (params != null) {
                    // The map is copied into a HashMap because putSerializable needs a
                    // Serializable value. When params is null, the CONTENT_PARAMS key is simply
                    // left out.
                    val serializableParams = HashMap<String, String>()
                    serializableParams.putAll(params)
                    putSerializable("CONTENT_PARAMS", serializableParams)
                }
            }
            return ContentFragment().apply {
                arguments = args
            }
        }

        /**
         * Exposes the simple class name, for example for use as a fragment transaction tag.
         */
        val tag: String?
            get() = TAG
    }
}
