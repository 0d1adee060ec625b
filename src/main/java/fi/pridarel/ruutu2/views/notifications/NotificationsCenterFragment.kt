/*
 * Shows the notifications list screen and handles the actions of its rows. When the view is
 * created, it marks unread notifications as read, builds the toolbar, attaches a
 * NotificationsAdapter to the list and then starts collecting notification lists from the
 * fragment-scoped browsing view model. The adapter exists only between setupRecyclerView and
 * onDestroyView. List updates reach it through a null-safe call, so late emissions are dropped.
 * The settings menu item navigates through a view model scoped to the activity. The fragment
 * itself handles the adapter's clicks, card actions and alert-message actions.
 */
package fi.pridarel.ruutu2.views.notifications

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import actions.AlertMessageActions
import actions.CardActions
import com.google.android.exoplayer2.Player as y2_2
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.util.NotificationSettingsUtils
import fi.pridarel.ruutu2.views.LaunchUrlActivity
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Log2
import app.browsing.carousel.NavigationAction
import listeners.ClickListener
import java.lang.ref.WeakReference

class NotificationsCenterFragment : NotificationsNavHiltFragment(), ClickListener,
    CardActions, AlertMessageActions {

    /**
     * Nullable so onDestroyView can release it, since the fragment can outlive its view.
     */
    private var adapter: NotificationsAdapter? = null

    /**
     * Obtained from the activity, so navigation events go to a view model instance that outlives
     * this fragment.
     */
    private val navViewModel: NotificationsNavViewModel by activityViewModels()

    private val browsingViewModel: NotificationsCenterBrowsingViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onDestroyView() {
        // Cleared before super so that no list reaches an adapter whose RecyclerView has been
        // destroyed.
        adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Runs on every view creation, before the list is loaded.
        browsingViewModel.markUnreadAsRead()
        setupToolbar(view)
        setupRecyclerView(view)
        // Called after setupRecyclerView so the adapter already exists when the first list
        // arrives.
        getDataForPage()
    }

    override fun refresh() {
        browsingViewModel.refreshNotifications()
    }

    override fun openSystemNotificationSettings() {
        NotificationSettingsUtils.openSystemSettings(requireActivity())
    }

    private fun getDataForPage() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The block restarts each time the view reaches RESUMED and is cancelled when it falls
            // below that state. Each resume therefore requests a new flow with a fresh
            // NotificationManagerCompat.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {

                val notificationsFlow =
                    browsingViewModel.getDataForPage(
                        NotificationManagerCompat.from(requireContext())
                    )
                // collectLatest cancels handling of an older list when a newer one arrives, so the
                // adapter ends up showing the latest emission.
                notificationsFlow.collectLatest { items ->
                    adapter?.submitList(items)
                }
            }
        }
    }

    private fun setupRecyclerView(view: View) {
        adapter = NotificationsAdapter(
            onClickListener = this,
            cardActions = this,
            preferenceActions = null,
            alertMessageActions = this
        )
        val rv: RecyclerView = view.findViewById(R.id.notifications_list)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(rv.context)
    }

    private fun setupToolbar(view: View) {
        view.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.notifications)
        val toolbar: Toolbar = view.findViewById(R.id.my_action_bar)
        toolbar.inflateMenu(R.menu.menu_notifications_center)
        val menu = toolbar.menu
        highlightFirstItem(menu)
        // Returns true only for notification_settings; any other item yields false, so the click
        // is reported as not consumed.
        toolbar.setOnMenuItemClickListener { menuItem ->
            Log2.d(menuItem.toString())
            when (menuItem.itemId) {
                R.id.notification_settings -> navViewModel.navigate(NotificationsNavViewModel.NavigationEvent.OpenSettings)
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    private fun highlightFirstItem(menu: Menu) {
        // Expects the inflated menu to have at least one item.
        val menuItem = menu.getItem(0)
        val spanString = SpannableString(menuItem.title)
        val end: Int = spanString.length
        // Colours the whole title: for a title of 8 characters, the span covers 0 to 8.
        spanString.setSpan(ForegroundColorSpan(Color.CYAN), 0, end, 0)
        menuItem.title = spanString
    }

    override fun onNavigate(action: NavigationAction) {
        // Not used
    }

    override fun setPlayerRef(weakReference: WeakReference<y2_2>) {
        // Not used
    }

    override fun openUrl(url: String?) {
        // A null URL is ignored, and nothing is launched.
        if (url != null) {
            LaunchUrlActivity.launch(url, requireActivity())
        }
    }

}
