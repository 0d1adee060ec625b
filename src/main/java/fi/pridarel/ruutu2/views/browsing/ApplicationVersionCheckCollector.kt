package fi.pridarel.ruutu2.views.browsing

import appversion.AppVersionChecker
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the application version check events and hands failures to the activity.
 */
internal suspend fun RuutuActivity.applicationVersionCheckCollector() {
    // collectLatest cancels an unfinished handler when a newer status arrives. Only failures raise
    // a dialog, and every other status is ignored.
    peekPlaybackViewModel.applicationVersionEvents().collectLatest { playbackDailyEvent ->
        when (playbackDailyEvent) {
            is AppVersionChecker.Status.Failure -> dispatchErrorDialog(
                req = playbackDailyEvent.request(),
                error = playbackDailyEvent.error()
            )

            else -> {}
        }
    }
}
