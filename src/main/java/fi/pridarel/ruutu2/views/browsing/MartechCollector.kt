package fi.pridarel.ruutu2.views.browsing

import Pg.a_2
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 * Keeps the martech flow collected, logging any failure.
 */
internal suspend fun RuutuActivity.martechCollector() {
    // Values are discarded, because collecting only keeps the upstream flow running.
    peekPlaybackViewModel.martechUpdates()
        .catch { exception ->
            a_2.a.c(exception, "Failed to update martech.")
        }
        .collect()
}
