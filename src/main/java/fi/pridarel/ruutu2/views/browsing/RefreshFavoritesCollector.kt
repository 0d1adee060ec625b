/*
 * Collects the favorites flow, logging each emission as a refresh and logging upstream errors
 * instead of rethrowing.
 */
package fi.pridarel.ruutu2.views.browsing

import kotlinx.coroutines.flow.catch
import logging.Log2 as Log

internal suspend inline fun RefreshFavoritesCollector(rActivity: RuutuActivity) {
    rActivity.playbackViewModel.favorites
        .catch { error ->
            Log.error(error, "Failed to handle refresh favorites event.")
        }
        .collect(RefreshSuccessCollector)
}
