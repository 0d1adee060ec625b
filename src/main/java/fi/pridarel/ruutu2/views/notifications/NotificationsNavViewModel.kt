/*
 * Turns navigation requests, including an OPEN_SETTINGS intent extra, into one-shot events that
 * the screen collects as a flow from a buffered channel.
 */
package fi.pridarel.ruutu2.views.notifications

import android.content.Intent
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

class NotificationsNavViewModel : ViewModel() {

    sealed class NavigationEvent {
        object OpenSettings : NavigationEvent()
        data class ToSeries(val seriesId: String) : NavigationEvent()
    }

    private val eventChannel = Channel<NavigationEvent>(Channel.BUFFERED)
    val navigationEvents = eventChannel.receiveAsFlow()

    fun navigate(navigationEvent: NavigationEvent) {
        // Buffered, so an event sent before the activity collects (OPEN_SETTINGS from onCreate)
        // waits for the collector.
        eventChannel.trySend(navigationEvent)
    }

    fun handleIntent(intent: Intent?) {
        // A null intent or a missing extra both give false, so nothing is sent.
        val openSettings = intent?.getBooleanExtra("OPEN_SETTINGS", false) == true
        if (openSettings) {
            navigate(NavigationEvent.OpenSettings)
        }
    }
}
