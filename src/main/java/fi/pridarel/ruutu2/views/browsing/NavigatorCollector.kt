package fi.pridarel.ruutu2.views.browsing

import Pg.a_2
import kotlinx.coroutines.flow.collectLatest

/**
 * Forwards each start playback result to the activity.
 */
internal suspend fun RuutuActivity.navigatorCollector() {
    // A newer result cancels handling of an older one that is still in progress.
    peekBrowsingViewModel.startPlaybackResults().collectLatest { startPlaybackResult ->
        a_2.a.h("startPlaybackResult: $startPlaybackResult")
        dispatchUiEvent(startPlaybackResult)
    }
}
