/*
 * Every method except the StreamException one logs at error priority through Timber; that one
 * passes the type, cause and message to logPlayerError.
 */
package logging

import app.backend.StreamException
import app.logging2.logPlayerError
import timber.log.Timber

/** Error-level logging through Timber; the planted CrashlyticsTree reports each line. */
object ErrorLog {
    @JvmStatic
    @JvmOverloads
    fun log(message: String, t: Throwable? = null) = Timber.e(t, message)

    /**
     * The cause comes before the message in logPlayerError's argument order.
     */
    @JvmStatic
    fun log(type: StreamException.ErrorType, message: String, cause: Throwable?) =
        Timber.logPlayerError(type, cause, message)

    @JvmStatic
    fun report(message: String, t: Throwable?) = Timber.e(t, message)

    @JvmStatic
    fun logError(message: String, t: Throwable?) = Timber.e(t, message)

    @JvmStatic
    fun logMessage(message: String) = Timber.e(message)

    @JvmStatic
    fun e(message: String, t: Throwable?) = Timber.e(t, message)
}
