/*
 * Adapts an OpalAudioStream to the Programme interface. The ready video id, title, series id,
 * display name and description are read from the stream's attributes on each access. The length is
 * computed from the content start and end times. Every other member returns a fixed value: no
 * rights, no locks or restrictions, free rights, empty name and date text, and an age limit of -1.
 */
package app.video

import app.time.TimeUtils as DateFormats
import fi.pridarel.core.cos.other.OnlineRights
import fi.pridarel.core.opal.domain.OpalAudioStream
import java.io.Serializable
import org.joda.time.Interval

class AudioStreamItem(private val opalAudioStream: OpalAudioStream) : Serializable,
    Programme {
    override val readyVideoId: Int
        get() = opalAudioStream.attributes.ready_video_id

    override val title: String
        get() = opalAudioStream.attributes.series_display_name

    override val onlineRights: List<OnlineRights>
        get() = emptyList()

    override val isLocked: Boolean
        get() = false

    override val isPremium: Boolean
        get() = false

    /**
     * This returns true even though onlineRights is empty, so free access does not depend on any
     * rights here.
     */
    override fun hasFreeRights(): Boolean = true

    override val dateText: String
        get() = ""

    override val durationMillis: Long
        get() {
            // Both timestamps are parsed again on every read, and nothing is cached. For example,
            // a start of 10:00 and an end of 10:30 gives 1,800,000 ms. Joda's Interval throws
            // IllegalArgumentException when the end is before the start.
            val startTime = DateFormats.parseDateTime(opalAudioStream.attributes.content_start)
            val endTime = DateFormats.parseDateTime(opalAudioStream.attributes.content_end)
            return Interval(startTime, endTime).toDurationMillis()
        }

    override val name: String
        get() = ""

    override val ageLimit: Int
        get() = -1

    override val isRestricted: Boolean
        get() = false

    override val seriesId: Int
        get() = opalAudioStream.attributes.series_id

    override val displayName: String
        get() = opalAudioStream.attributes.display_name

    override val isHidden: Boolean
        get() = false

    override val description2: String
        get() = opalAudioStream.attributes.description
}
