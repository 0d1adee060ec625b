/*
 * Keeps a Crashlytics instance only while the tracker's options enable crash reporting, and
 * forwards an exception, or else a message, to it. setup must run first, or logging does nothing.
 */
package app.logging

import fk.BaseAnalyticsTracker
import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashReporter {

    private var crashlytics: FirebaseCrashlytics? = null

    fun setup(pridarelEnv: BaseAnalyticsTracker) {

        if (pridarelEnv.getOptions().isCrashReportingEnabled()) {
            FirebaseCrashlytics.getInstance().apply {
                crashlytics = this
            }
        } else {
            FirebaseCrashlytics.getInstance().apply {
                deleteUnsentReports()
            }
            crashlytics = null
        }
    }

    fun logMessage(message: String, e: Throwable?) {
        // Null before setup or when reporting is disabled, so the call is dropped.
        crashlytics ?: return

        when {
            e != null -> crashlytics?.recordException(e)
            else -> crashlytics?.log(message)
        }
    }
}
