package fi.pridarel.ruutu2.views.browsing

import timber.log.Timber
import kotlinx.coroutines.flow.collectLatest

/**
 * Forwards each start playback result to the activity.
 */
internal suspend fun RuutuActivity.navigatorCollector() {
    // A newer result cancels handling of an older one that is still in progress.
    peekBrowsingViewModel.startPlaybackResults().collectLatest { startPlaybackResult ->
        Timber.i("startPlaybackResult: $startPlaybackResult")
        dispatchUiEvent(startPlaybackResult)
    }
}
