/*
 * Sets up the notifications center screen and routes its navigation. On first creation it places
 * NotificationsCenterFragment in the container. It then starts collecting navigation events from
 * NotificationsNavViewModel and hands the launching intent to that view model. Finally, on Android
 * 13 and up, it checks the notification permission. A series event returns the series id to the
 * caller and closes the activity, while a settings event stacks the settings fragment over the
 * center fragment.
 */
package fi.pridarel.ruutu2.views.notifications

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.views.notifications.rationale.NotificationsRationaleFragment
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Log2
import app.permission.PermissionChecker
import app.permission.PermissionResult

class NotificationsCenterActivity : NotificationsCenterHiltBase() {

    private val viewModel: NotificationsNavViewModel by viewModels()

    /**
     * The launcher is registered as a field, during construction, because activity result
     * callbacks must be registered before the activity reaches STARTED.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            onPermissionResult(isGranted)
        }

    companion object {
        /**
         * The permission outcome is only logged and changes nothing on screen.
         */
        private fun onPermissionResult(isGranted: Boolean) {
            Log2.logger.info("Permission: $isGranted")
        }
    }

    /**
     * Read by requestNotificationPermission during onCreate, so it must be set by the time that
     * call runs.
     */
    @Inject
    lateinit var permissions: PermissionChecker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications_center)

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                add(R.id.fragment_container, NotificationsCenterFragment())
            }
        }

        listenToNavigationEvents()
        // The collector is set up first, but collection itself only begins once the activity is
        // resumed.
        viewModel.handleIntent(intent)
        requestNotificationPermission()
    }

    /**
     * Collect and process any navigation events emitted from the [viewModel].
     */
    private fun listenToNavigationEvents() {
        lifecycleScope.launch {
            // Collection runs only while RESUMED and restarts on each resume, and collectLatest
            // cancels handling of an event if a newer one arrives.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.navigationEvents.collectLatest { event ->
                    when (event) {
                        is NotificationsNavViewModel.NavigationEvent.ToSeries -> {
                            val resultIntent = Intent()
                            resultIntent.putExtra("SERIES_ID_KEY", event.seriesId)
                            // The series id travels back to the caller under the "SERIES_ID_KEY"
                            // extra with this result code, and finish then closes the screen.
                            setResult(789, resultIntent)
                            finish()
                        }
                        NotificationsNavViewModel.NavigationEvent.OpenSettings -> {
                            supportFragmentManager.commit {
                                setReorderingAllowed(true)
                                // The settings fragment is added over the center fragment rather
                                // than replacing it, and the back stack entry lets Back pop it to
                                // reveal the center list again.
                                add(R.id.fragment_container, NotificationSettingsFragment())
                                addToBackStack(null)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun requestNotificationPermission() {
        // We only need to ask for permission on Android 13 or higher
        if (Build.VERSION.SDK_INT >= 33) {
            when (val permissionResult = permissions.checkPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                is PermissionResult.Denied -> {
                    // When a rationale is due, only the rationale dialog is shown here and the
                    // system prompt is not launched from this branch.
                    if (permissionResult.shouldShowRationale) {
                        NotificationsRationaleFragment().show(
                            supportFragmentManager,
                            NotificationsRationaleFragment.tag,
                        )
                    } else {
                        Log2.logger.info("Launching permission dialog.")
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
                else ->
                    Log2.logger.info("Permission result not handled: $permissionResult")
            }
        }
    }
}
