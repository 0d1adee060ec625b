/*
 * Collects logout events from the playback view model and logs each one.
 */
package fi.pridarel.ruutu2.views.browsing

import timber.log.Timber
import kotlinx.coroutines.flow.catch

internal suspend fun RuutuActivity.logOutEventsCollector() {
    // Only upstream failures are caught; they are logged and the flow then completes without
    // rethrowing.
    peekPlaybackViewModel.logOutEvents()
        .catch { exception ->
            Timber.e(exception, "Failed to handle logout event.")
        }
        .collect {
            Timber.i("On log out event received.")
        }
}
