package app.logging

import android.util.Log
import timber.log.Timber

/** Forwards error-level log calls to the crash reporter. */
class CrashlyticsTree : Timber.Tree() {

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?,
    ) {
        // Only Log.ERROR reaches the crash reporter; the tag is dropped and other priorities are
        // ignored.
        when (priority) {
            Log.ERROR -> CrashReporter.logMessage(message, t)
            else -> return
        }
    }
}
