/*
 * While the activity is resumed, closes the left drawer for each navigation event, then shows a
 * dialog, starts login, or hands the event to the navigator.
 */
package fi.pridarel.ruutu2.views.browsing

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import fi.pridarel.ruutu2.views.auth.AuthActivity
import kotlinx.coroutines.flow.collectLatest
import nav.NavigationEvent

internal suspend inline fun NavigationFlowLauncher(rActivity: RuutuActivity) {
    // Collection restarts on each resume and is cancelled below RESUMED, so events are not handled
    // while paused.
    rActivity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        rActivity
            .browsingViewModel
            .navigationEvents
            .collectLatest { event ->
                rActivity
                    .drawerLayout
                    .closeDrawer(rActivity.drawerLeft, true)
                // Any event type other than the two below goes to the navigator.
                when (event) {
                    is NavigationEvent.ShowDialogEvent -> {
                        rActivity.dispatchDialogEvent(
                            event = event.dialog
                        )
                    }
                    is NavigationEvent.LoginRequiredEvent -> {
                        AuthActivity.start(
                            activity = rActivity
                        )
                    }
                    else -> rActivity.navigator.navigate(event)
                }
            }
    }
}
