/*
 * Forwards info, warning and error reports to an optional ErrorSink delegate; while the delegate
 * is null, each call does nothing and returns null.
 */
package app.logging2

import android.os.Build

object ErrorReporter {
    private var delegate: ErrorSink? = null

    @JvmStatic
    fun warning(message: String, cause: Throwable? = null) =
        delegate?.warning(message, cause)

    @JvmStatic
    fun error(message: String, cause: Throwable? = null) =
        delegate?.error(message, cause)

    @JvmStatic
    fun info(message: String, cause: Throwable?) =
        delegate?.info(message, cause)

    /**
     * Formats as "(model) - (manufacturer) - (device) - (SDK level)".
     */
    fun getDeviceInfo(): String =
        "(${Build.MODEL}) - (${Build.MANUFACTURER}) - (${Build.DEVICE}) - (${Build.VERSION.SDK_INT})"
}
