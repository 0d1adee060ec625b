/*
 * Holds the device's notification preferences in a CurrentValue that starts as Loading.
 * fetchPreferences loads them from TNT and sets either PreferencesLoaded or Unavailable.
 * updatePreference subscribes or unsubscribes one key and, on success, fetches again, so observers
 * see the updated list. DeviceRegistration calls fetchPreferences after each successful
 * registration.
 */
package fi.pridarel.ruutu2.common.notifications

import fi.pridarel.notifications.domain.AnalyticsContext
import fi.pridarel.notifications.domain.SubscribeBody
import fi.pridarel.notifications.domain.UnSubscribeBody
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import reactive.CurrentValue
import timber.log.Timber
import tnt.TntApi

/** The device's TNT notification preferences: global topics and followed series, by preference key. */
class PreferencesManager(
    private val tntApi: TntApi,
    private val deviceId: () -> String,
) {
    /**
     * Stays Loading until the first fetch finishes; later fetches do not return it to Loading.
     */
    private val preferences: CurrentValue<PreferencesState> = CurrentValue.of(PreferencesState.Loading)
    private val disposables = CompositeDisposable()

    /**
     * Each call adds a new request to the same disposables and does not cancel one already
     * running.
     */
    fun fetchPreferences() {
        disposables.add(
            tntApi.getPreferences(DeviceRegistration.APP_NAME, deviceId())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { preferences.value = PreferencesState.PreferencesLoaded(it) },
                    { err ->
                        Timber.e(err, "Failed to load notification preferences")
                        // A failed fetch replaces any preferences loaded earlier with Unavailable.
                        preferences.value = PreferencesState.Unavailable
                    }
                )
        )
    }

    /**
     * Observers see the states set by fetchPreferences.
     */
    fun observePreferences(): Observable<PreferencesState> = preferences.asObservable()

    /** Subscribes or unsubscribes the preference with this key, then reloads the preferences. */
    fun updatePreference(preferenceKey: String, enabled: Boolean, analyticsContext: AnalyticsContext) {
        // enabled selects the call: true subscribes the device to the key and false unsubscribes
        // it, both with the shared profile and the caller's analytics context.
        val request = if (enabled) {
            tntApi.subscribe(DeviceRegistration.APP_NAME, preferenceKey, deviceId(), SubscribeBody(DeviceRegistration.PROFILE, analyticsContext))
        } else {
            tntApi.unsubscribe(DeviceRegistration.APP_NAME, preferenceKey, deviceId(), UnSubscribeBody(DeviceRegistration.PROFILE, analyticsContext))
        }
        // Only a successful change triggers a reload; after a failure, the state keeps its last
        // value.
        disposables.add(
            request.subscribeOn(Schedulers.io())
                .subscribe(
                    { fetchPreferences() },
                    { err -> Timber.e(err, "Failed to set notification preference $preferenceKey to $enabled") }
                )
        )
    }
}
