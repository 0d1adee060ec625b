/*
 * Collects the consent view model's CMP event stream for this activity and routes each event.
 * HideUI and ShowUI remove or show a view by its uid through the callbacks paired with that event,
 * Login tells the browsing view model that loading is finished, and LoadPM loads the event's URL.
 * The call suspends until the flow ends or fails.
 */
package fi.pridarel.ruutu2.views.browsing

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import ob.HideUI
import ob.Login
import ob.ShowUI
import ob.UserEvent
import logging.Log2 as Log

suspend fun observeConsentEvents(activity: RuutuActivity) {
    val viewModel = activity.consentViewModel
    // Any upstream error is logged as a warning, and collection then ends.
    viewModel.cmpEvents(activity).catch {
        Log.w("CMP - event flow failed. $it")
    }.collect { (callbacks, event) ->
        Log.d("CMP - event $event")
        when {
            event is HideUI -> {
                Log.d("CMP - is ClientEvent.HideUI")
                callbacks.removeView(event.uid)
            }
            event is ShowUI -> {
                Log.d("CMP - is ClientEvent.ShowUI")
                callbacks.showView(event.uid)
            }
            // Login is matched by equality, not by type as the other branches are, so only that
            // single value reaches this branch.
            event == Login -> {
                Log.d("CMP - is UserEvent.Login")
                activity.browsingViewModel.loadingFinished()
            }
            event is UserEvent.LoadPM -> {
                Log.d("CMP - is UserEvent.LoadPM")
                callbacks.loadUrl(event.url, false)
            }
            else -> {
                // Any other event is only logged, so a new event kind needs its own branch here.
                Log.w("CMP - event not handled. $event")
            }
        }
    }
}
