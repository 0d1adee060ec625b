package app.logging

import android.util.Log
import nv.a_2

/** Forwards error-level log calls to the crash reporter. */
class CrashlyticsTree : a_2.b_2() {

    override fun k(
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
