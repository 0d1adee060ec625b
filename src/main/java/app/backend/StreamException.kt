/*
 * Abstract throwable for playback failures that carries an ErrorType and derives from it whether
 * the error is reportable, forbidden or retryable. Subclasses supply a title and a user message
 * from a Context.
 */
package app.backend

import android.content.Context

abstract class StreamException(
    val type: ErrorType,
    message: String,
    cause: Throwable?
) : Throwable(message, cause) {

    /**
     * For example, Forbidden is neither reportable nor retryable, while LimitFull is not reported
     * but stays retryable.
     */
    val isReportable: Boolean
        get() = type !in listOf(
            ErrorType.NonFatal,
            ErrorType.Forbidden,
            ErrorType.BufferingForLongTime,
            ErrorType.LimitFull
        )

    val isForbidden: Boolean
        get() = type in listOf(
            ErrorType.Forbidden
        )

    abstract fun getTitle(context: Context): String

    abstract fun getUserMessage(context: Context): String

    /**
     * RecoverableDataSourceError is the opposite case: it counts as reportable but not retryable.
     */
    val isRetryable: Boolean
        get() = type !in listOf(
            ErrorType.Forbidden,
            ErrorType.RecoverableDataSourceError,
            ErrorType.BufferingForLongTime,
            ErrorType.NonFatal
        )

    enum class ErrorType {
        NotFound,
        StreamNotReady,
        Forbidden,
        BadRequest,
        Geoblocked,
        PlaybackError,

        NonFatal,

        RecoverableDataSourceError,

        BufferingForLongTime,
        Casting,
        LimitFull
    }
}
