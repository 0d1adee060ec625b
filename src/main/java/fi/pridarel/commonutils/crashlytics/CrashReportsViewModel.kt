/*
 * ViewModel over the crash-report settings in CommonDataStore. It exposes the stored consent as a
 * flow, writes or resets that consent, and derives whether the consent dialog should appear.
 */
package fi.pridarel.commonutils.crashlytics

import androidx.lifecycle.ViewModel
import fi.pridarel.commonutils.saveddata.CommonDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class CrashReportsViewModel(
    private val commonDataStore: CommonDataStore,
) : ViewModel() {

    /**
     * Each read returns a new lambda that stores the consent and then turns on Crashlytics
     * collection.
     */
    val enableReportsAction: () -> Unit
        get() = {
            setReportsEnabled(true)
            CrashlyticsAnalytics.setCrashlyticsAnalyticsEnabled(true)
        }

    val reportsEnabledFlow: Flow<Boolean>
        get() = commonDataStore.crashReportsAllowedPreferenceFlow

    fun setReportsEnabled(value: Boolean) {
        commonDataStore.setCrashReportsAllowedPreference(value)
    }

    fun resetCrashReportsConsent() {
        commonDataStore.resetCrashReportsDialogShown()
    }

    /**
     * Emits true only while reports are not allowed and the dialog has not been shown, and
     * re-evaluates whenever either flow emits.
     */
    val showSendErrorReportsDialog: Flow<Boolean>
        get() = commonDataStore.crashReportsAllowedPreferenceFlow
            .combine(commonDataStore.crashReportsDialogShownFlow) { reportsAllowed, dialogShown
                ->
                !reportsAllowed && !dialogShown
            }
}
