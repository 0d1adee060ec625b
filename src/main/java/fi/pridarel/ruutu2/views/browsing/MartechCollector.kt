package fi.pridarel.ruutu2.views.browsing

import timber.log.Timber
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 * Keeps the martech flow collected, logging any failure.
 */
internal suspend fun RuutuActivity.martechCollector() {
    // Values are discarded, because collecting only keeps the upstream flow running.
    peekPlaybackViewModel.martechUpdates()
        .catch { exception ->
            Timber.e(exception, "Failed to update martech.")
        }
        .collect()
}
