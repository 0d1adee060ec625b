/*
 * Shows the notification settings screen as a list whose rows call back into this fragment.
 * onViewCreated first builds the adapter, then starts collecting items, then sets up the toolbar.
 * Items come from the settings view model's flow, which is built from the system notification
 * manager, and each emission is pushed into the adapter. The fragment passes itself as the click,
 * preference and alert-message handler, so row events come back here. From here they go to the
 * settings view model for preference toggles, to the shared navigation view model for item clicks,
 * or to the system settings screen.
 */
package fi.pridarel.ruutu2.views.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player as y2_2
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.util.NotificationSettingsUtils
import fk.BaseAnalyticsTracker
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import actions.AlertMessageActions
import actions.PreferenceActions
import listeners.ClickListener
import app.browsing.carousel.NavigationAction
import java.lang.ref.WeakReference
import javax.inject.Inject

class NotificationSettingsFragment :
    NotificationsHiltBaseFragment(),
    ClickListener,
    PreferenceActions,
    AlertMessageActions {

    /**
     * Nullable so onDestroyView can drop it, since it holds this fragment as its listener; code
     * that reaches it must use a safe call.
     */
    private var adapter: NotificationsAdapter? = null
    /**
     * Scoped to the host activity, so navigation events reach whatever else in that activity
     * observes this view model.
     */
    private val navViewModel: NotificationsNavViewModel by activityViewModels()
    private val settingsViewModel: NotificationsSettingsBrowsingViewModel by viewModels()

    @Inject
    lateinit var preferenceStore: BaseAnalyticsTracker

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_notifications, container, false)

    override fun onDestroyView() {
        adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The list comes first so the adapter already exists when the first items are emitted;
        // otherwise the safe call below would drop them.
        setupList(view)
        getDataForPage()
        setupToolbar(view)
    }

    private fun getDataForPage() {
        viewLifecycleOwner.lifecycleScope.launch {
            // With CREATED, collection keeps running while the view is stopped and ends only when
            // the view is destroyed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                settingsViewModel
                    .observeItems(NotificationManagerCompat.from(requireContext()))
                    .collect {
                        // Each emission replaces the whole list; after onDestroyView clears the
                        // adapter, emissions are ignored.
                        adapter?.submitList(it)
                    }
            }
        }
    }

    private fun setupList(view: View) {
        adapter = NotificationsAdapter(
            onClickListener = this,
            cardActions = null,
            preferenceActions = this,
            alertMessageActions = this
        )
        view.findViewById<RecyclerView>(R.id.notifications_list).apply {
            // The qualified this is needed because inside apply the bare adapter name means the
            // RecyclerView's own property.
            adapter = this@NotificationSettingsFragment.adapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    private fun setupToolbar(view: View) {
        view.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.edit_notifications)
        view.findViewById<Toolbar>(R.id.my_action_bar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    override fun onNavigate(action: NavigationAction) {
    }

    override fun onItemClicked(position: Int) {
        // The row position itself, turned into text, is the ToSeries argument; no item is looked
        // up.
        navViewModel.navigate(NotificationsNavViewModel.NavigationEvent.ToSeries(position.toString()))
    }

    /**
     * Player references are ignored on this screen.
     */
    override fun setPlayerRef(weakReference: WeakReference<y2_2>) = Unit

    override fun onPreferenceChanged(preferenceKey: String, enabled: Boolean) {
        settingsViewModel.updatePreference(preferenceKey, enabled)
    }

    override fun openSystemNotificationSettings() {
        NotificationSettingsUtils.openSystemSettings(requireActivity())
    }

    override fun refresh() {
        // no-op
    }
}
