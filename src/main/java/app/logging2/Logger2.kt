/*
 * Writes errors to Logcat only while the static enabled flag is true; it starts false.
 */
package app.logging2

import android.util.Log

object Logger2 {
    @JvmField
    var enabled = false

    @JvmStatic
    fun logError(tag: String, message: String, e: Throwable?) {
        if (enabled) Log.e(tag, message, e)
    }
}
