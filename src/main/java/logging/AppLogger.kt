/*
 * Sends messages to Timber under a tag the caller names, at debug, warning or error priority; each
 * call sets the tag for only the one line that follows it.
 */
package logging

import timber.log.Timber

/** Tagged logging through Timber, for callers that pass their own tag. */
object AppLogger {
    /**
     * Logs at debug with an optional throwable; JvmOverloads lets Java callers leave the throwable
     * out.
     */
    @JvmStatic
    @JvmOverloads
    fun d(tag: String, message: String, t: Throwable? = null) = Timber.tag(tag).d(t, message)

    @JvmStatic
    fun debug(tag: String, message: String) = Timber.tag(tag).d(message)

    @JvmStatic
    @JvmOverloads
    fun log(tag: String, message: String, t: Throwable? = null) = Timber.tag(tag).d(t, message)

    @JvmStatic
    fun w(tag: String, message: String) = Timber.tag(tag).w(message)

    @JvmStatic
    fun error(tag: String, message: String, t: Throwable?) = Timber.tag(tag).e(t, message)

    @JvmStatic
    fun logError(tag: String, message: String, t: Throwable?) = Timber.tag(tag).e(t, message)

    @JvmStatic
    fun logException(tag: String, message: String, t: Throwable?) = Timber.tag(tag).e(t, message)
}
