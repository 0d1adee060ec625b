/*
 * Keeps the activity toolbar in step with the toolbar states for the navigator's current
 * destination, suspending while it collects.
 */
package fi.pridarel.ruutu2.views.browsing

import kotlinx.coroutines.flow.collectLatest

suspend fun collectToolbarState(activity: RuutuActivity) {
    val viewModel = activity.browsingViewModel
    val navigator = activity.navigator
    // The destination is read once here; collectLatest cancels an unfinished update when a newer
    // state arrives.
    viewModel.toolbarStates(navigator.currentDestination).collectLatest { state ->
        activity.updateToolbar(state)
    }
}
