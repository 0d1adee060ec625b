/*
 * Describes a scheduled stream whose live status needs both a ready video and the running check on
 * stream_start and stream_end.
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable
import org.joda.time.DateTime

class OpalVideoStream(
    val id: String,
    val type: String,
    val attributes: OpalVideoStreamAttributes
) : Serializable {

    /**
     * Both checks on the current time must pass; stream_start and stream_end are the only
     * attributes read.
     */
    private fun streamIsRunning(): Boolean {
        val now = DateTime.F()
        val start = DateTime.H(attributes.stream_start)
        val end = DateTime.H(attributes.stream_end)
        return now.i(start) && now.s(end)
    }

    val videoId: String?
        get() {
            // A ready_video_id of zero or below means no video yet, so callers get null rather
            // than "0".
            return if (attributes.ready_video_id > 0) {
                attributes.ready_video_id.toString()
            } else {
                null
            }
        }

    val isCurrentlyLive: Boolean
        get() = videoId != null && streamIsRunning()

    val isSports: Boolean
        get() = attributes.internal_class == 3
}
