/*
 * Puts the consent library's view callbacks and privacy manager requests into one channel of
 * CmpEvent values. getConsentEvents pairs each event with the library instance that the repository
 * emits. Consent updates are stored on the given dispatcher within the view model's scope.
 */
package fi.pridarel.core.cmp

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import logging.Log2

/**
 * Hands the consent library's views to the host activity as [CmpEvent]s and stores the consent it reports.
 * Events wait in the channel until the activity collects them.
 */
class CmpViewModel(
    private val cmpRepository: CmpRepository,
    private val dispatcher: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Unlimited capacity, so trySend from the callbacks is never refused for lack of room; each
     * event goes to one collector only.
     */
    private val events = Channel<CmpEvent>(Channel.UNLIMITED)

    private val listener = object : CmpListener {
        override fun onError2(error: Throwable) = Log2.error(error, "CMP error")
        override fun onSpConsentsReceived(sPConsents: SPConsents) = Log2.debug("CMP finished")
        override fun onConsentsUpdated(consent: SPConsents) {
            viewModelScope.launch(dispatcher) { cmpRepository.applyConsents(consent) }
        }
        override fun onViewShown(view: View) { events.trySend(CmpEvent.ShowUi(view)) }
        override fun onViewHidden(view: View) { events.trySend(CmpEvent.HideUi(view)) }
    }

    fun getConsentEvents(activity: AppCompatActivity): Flow<Pair<SpConsentLib, CmpEvent>> =
        cmpRepository.observeCmpEvents(activity, listener)
            .flatMapLatest { consentLib -> events.receiveAsFlow().map { consentLib to it } }

    fun loadPrivacyManager() {
        viewModelScope.launch(dispatcher) {
            // The config is fetched before sending, so this event waits for that fetch.
            events.send(CmpEvent.LoadPrivacyManager(cmpRepository.fetchConfig()))
        }
    }
}
