/*
 * Exception for player failures that maps its ErrorType to localized strings for display. For
 * PlaybackError it also uses the type of an ExoPlaybackException cause.
 */
package playback2

import android.content.Context
import app.backend.StreamException
import app.backend.StreamException.ErrorType
import com.google.android.exoplayer2.ExoPlaybackException
import resources.R

class PlayerErrorException(
    type: ErrorType,
    message: String = "",
    cause: Throwable? = null
) : StreamException(type, message, cause) {

    /**
     * Geoblocked shows the exception's own message and NotFound an empty title; any unmatched type
     * falls back to player_error_body_3.
     */
    override fun getTitle(context: Context): String {
        return when (type) {
            ErrorType.StreamNotReady -> context.getString(R.string.player_error_body_4)
            ErrorType.NotFound -> ""
            ErrorType.BufferingForLongTime -> context.getString(R.string.player_error_body_2)
            ErrorType.Geoblocked -> "" + message
            ErrorType.Casting -> context.getString(R.string.player_error_body_5)
            // Only an ExoPlaybackException cause is inspected: type 0 gives an empty string, 1
            // gives body_1, and any other type body_3. A missing or different cause also gives
            // body_3.
            ErrorType.PlaybackError -> (cause as? ExoPlaybackException)?.let {
                when (it.type) {
                    0 -> ""
                    1 -> context.getString(R.string.player_error_body_1)
                    else -> context.getString(R.string.player_error_body_3)
                }
            } ?: context.getString(R.string.player_error_body_3)

            else -> context.getString(R.string.player_error_body_3)
        }
    }

    /**
     * Geoblocked has no branch here, so it falls to player_error_title_2, unlike in getTitle.
     */
    override fun getUserMessage(context: Context): String {
        return when (type) {
            ErrorType.NotFound -> context.getString(R.string.player_error_title_3)
            ErrorType.StreamNotReady -> context.getString(R.string.player_error_title_4)
            ErrorType.BufferingForLongTime -> context.getString(R.string.player_error_title_1)
            ErrorType.Casting -> context.getString(R.string.player_error_title_1)
            // Same cause check as getTitle, but a missing or non-ExoPlayer cause gives title_1
            // rather than the else value, title_2.
            ErrorType.PlaybackError -> (cause as? ExoPlaybackException)?.let {
                when (it.type) {
                    0 -> ""
                    1 -> context.getString(R.string.player_error_title_1)
                    else -> context.getString(R.string.player_error_title_2)
                }
            } ?: context.getString(R.string.player_error_title_1)

            else -> context.getString(R.string.player_error_title_2)
        }
    }
}
