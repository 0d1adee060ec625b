/*
 * Turns Firebase Crashlytics collection on or off and logs the change; debug builds skip both the
 * switch and the log.
 */
package fi.pridarel.commonutils.crashlytics

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import fi.pridarel.commonutils.BuildConfig
import timber.log.Timber

object CrashlyticsAnalytics {
    fun setCrashlyticsAnalyticsEnabled(enabled: Boolean) {
        if (BuildConfig.BUILD_TYPE != "debug") {
            Firebase.crashlytics.setCrashlyticsCollectionEnabled(enabled)
            Timber.i("Crashlytics analytics " + (if (enabled) "enabled" else "disabled"))
        }
    }
}
