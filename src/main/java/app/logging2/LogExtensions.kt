/*
 * Timber helpers that set a LogTag and log at error level, plus a shortcut for a simple class
 * name.
 */
package app.logging2

import app.backend.StreamException
import timber.log.Timber

fun Any.getClassName(): String = this.javaClass.simpleName

fun Timber.Forest.logAuthError(e: Throwable? = null, message: String) {
    // Timber applies the tag to the next log call only, so it must come directly before e().
    tag(LogTag.AUTHENTICATION.tag)
    this.e(e, message)
}

fun Timber.Forest.logCastError(e: Throwable?, message: String) {
    tag(LogTag.GOOGLE_CAST.tag)
    this.e(e, message)
}

fun Timber.Forest.logNetworkError(e: Throwable?, message: String) {
    tag(LogTag.NETWORK.tag)
    this.e(e, message)
}

fun Timber.Forest.logPlayerError(
    type: StreamException.ErrorType,
    e: Throwable?,
    message: String
) {
    // Only PlaybackError adds device details: "PlaybackError (model) - … message"; other types log
    // "NAME message".
    val msg = if (type == StreamException.ErrorType.PlaybackError) {
        "${type.name} ${ErrorReporter.getDeviceInfo()} $message"
    } else {
        "${type.name} $message"
    }

    tag(LogTag.PLAYER.tag)
    this.e(e, msg)
}
