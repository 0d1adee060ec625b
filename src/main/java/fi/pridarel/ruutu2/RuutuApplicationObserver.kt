/*
 * Observes the process lifecycle: on every process resume it sends an experience event for the
 * given tracker, skipped while isEcidReceived is false.
 */
package fi.pridarel.ruutu2

import fk.BaseAnalyticsTracker
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import fi.pridarel.core.cmp.AdobeCdpSetup

class RuutuApplicationObserver(private val env: BaseAnalyticsTracker) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {

        val cmp = AdobeCdpSetup.Companion
        if (cmp.isEcidReceived()) {
            cmp.sendExperienceEvent(env)
        }

    }
}
