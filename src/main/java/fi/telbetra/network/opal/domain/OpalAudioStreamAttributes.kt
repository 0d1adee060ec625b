/*
 * Carries an audio stream's descriptive fields, with all timestamps kept as raw strings. Each of
 * its three helpers parses content_start through b_2.a and hands the result to a_2, so a change to
 * that parse path affects all three.
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable

import le.a_2
import le.b_2

class OpalAudioStreamAttributes(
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
): Serializable {

    fun isUpcoming(): Boolean {
        val localDateTime = b_2.a(content_start)
        return a_2.c().s(localDateTime)
    }

    fun startClockTime(): String {
        return a_2.a(b_2.a(content_start))
    }

    fun startDateTime(): String {
        return a_2.b(b_2.a(content_start))
    }

}
