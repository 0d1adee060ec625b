/*
 * Serializable audio stream attributes with timestamps held as strings. The helpers parse
 * content_start through TimeUtils, imported as DateFormats, to compare it with now or format it.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep

import app.time.TimeUtils as DateFormats

import java.io.Serializable

@Keep
data class OpalAudioStreamAttributes(
        val channel_id: Int,
        val description: String,
        val display_name: String,
        val ready_video_id: Int,
        val series_id: Int,
        val series_display_name: String,
        val media: OpalAudioStreamMedia,
        val content_end: String,
        val content_start: String,
        val stream_end: String,
        val stream_start: String
) : Serializable {
        fun isUpcoming(): Boolean = DateFormats.now().isBefore(DateFormats.parseDateTime(content_start))
        /**
         * The !! throws NullPointerException when parseDateTime returns null for content_start;
         * startDateTime does the same.
         */
        fun startClockTime(): String = DateFormats.clockTime(DateFormats.parseDateTime(content_start)!!)
        fun startDateTime(): String = DateFormats.dateTime(DateFormats.parseDateTime(content_start)!!)
}
