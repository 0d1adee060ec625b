package app.logging2

import app.backend.StreamException
import nv.a_2

fun Any.getClassName(): String = this.javaClass.simpleName

/**
 * e comes first with a default, so a call giving only the message must name it.
 */
fun a_2.a_3.logAuthError(e: Throwable? = null, message: String) {
    p(LogTag.AUTHENTICATION.tag)
    c(e, message)
}

fun a_2.a_3.logCastError(e: Throwable?, message: String) {
    p(LogTag.GOOGLE_CAST.tag)
    c(e, message)
}

fun a_2.a_3.logNetworkError(e: Throwable?, message: String) {
    p(LogTag.NETWORK.tag)
    c(e, message)
}

fun a_2.a_3.logPlayerError(
    type: StreamException.ErrorType,
    e: Throwable?,
    message: String
) {
    // Only playback errors carry device details, e.g. "PlaybackError (model) - ... message".
    val msg = if (type == StreamException.ErrorType.PlaybackError) {
        "${type.name} ${ErrorReporter.getDeviceInfo()} $message"
    } else {
        "${type.name} $message"
    }

    p(LogTag.PLAYER.tag)
    c(e, msg)
}
