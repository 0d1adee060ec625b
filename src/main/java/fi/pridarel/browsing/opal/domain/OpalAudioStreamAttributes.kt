/*
 * Serializable audio stream attributes whose start and end times are kept as text and parsed with
 * DateUtils whenever a method needs them.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep

import e8.DateUtils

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
    val stream_start: String,
) : Serializable {
    /**
     * Only content_start is used; each call parses it again and compares it with the current time.
     */
    fun isUpcoming() = DateUtils.now().isBefore(DateUtils.parse(content_start))

    fun startDateTime(): String {
        return DateUtils.dateTime(DateUtils.parse(content_start))
    }

    fun startClockTime(): String {
        return DateUtils.clockTime(DateUtils.parse(content_start))
    }
}
