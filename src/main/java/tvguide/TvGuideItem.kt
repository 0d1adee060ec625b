/*
 * Presents a channel and its broadcast list as one Programme whose details follow whichever
 * broadcast is airing now. Most getters call findCurrentBroadcast, which tests the broadcasts
 * against the current time, and fall back to channel data or fixed defaults when nothing airs.
 * Results can therefore change between calls as time passes. Both fields are lateinit and must be
 * set before any member is read.
 */
package tvguide

import app.time.TimeUtils as DateFormats
import app.guide.Broadcast
import app.video.Channel
import app.video.Programme
import fi.pridarel.core.cos.other.OnlineRights
import org.joda.time.DateTime

class TvGuideItem : Programme {
    private lateinit var broadcasts: List<Broadcast>
    private lateinit var channel: Channel

    companion object {
        private fun isAiringAt(time: DateTime, broadcast: Broadcast): Boolean {
            return broadcast.interval.contains(time)
        }
    }

    override val readyVideoId: Int get() {
        val t = findCurrentBroadcast()
        // Order of preference: a preferred live stream beats even an ongoing broadcast that has
        // its own video; next comes that broadcast's video, then any live stream; -1 means nothing
        // is playable.
        if (channel.isPreferLiveStream && channel.hasLiveStream) {
            return channel.liveStreamId
        }
        if (t != null && t.hasVideo() && t.isOngoing) {
            return t.video
        }
        if (channel.hasLiveStream) {
            return channel.liveStreamId
        }
        return -1
    }

    override val title: String get() {
        val t = findCurrentBroadcast()
        // Falls back to the channel name when no broadcast is current.
        return t?.displayTitle ?: name
    }

    override val onlineRights: List<OnlineRights> get() {
        return channel.onlineRights
    }

    /**
     * Each warning symbol maps to one property: 4 to restricted, 1 to premium, 2 to locked and 3
     * to hidden; all read false when no broadcast is current.
     */
    override val isRestricted: Boolean get() {
        val t = findCurrentBroadcast()
        return t?.hasWarningSymbol4() ?: false
    }

    override val isPremium: Boolean get() {
        val t = findCurrentBroadcast()
        return t?.hasWarningSymbol1() ?: false
    }

    override val isLocked: Boolean get() {
        val t = findCurrentBroadcast()
        return t?.hasWarningSymbol2() ?: false
    }

    override fun hasFreeRights(): Boolean {
        return channel.hasFreeRights()
    }

    // The first broadcast airing at the current time, or null if none is
    fun findCurrentBroadcast(): Broadcast? {
        if (broadcasts.isNotEmpty()) {
            // The time is read once, so every broadcast is tested against the same instant; if
            // intervals overlap, the first match in list order wins.
            val time = DateFormats.now()
            return broadcasts.firstOrNull { broadcast -> isAiringAt(time, broadcast) }
        }
        return null
    }

    override fun toString(): String {
        return String.format("TvGuideItem[%s]", *arrayOf<Any>(channel.name2))
    }

    override val name: String get() {
        return channel.name2
    }

    override val description2: String get() {
        val t = findCurrentBroadcast()
        return t?.description ?: ""
    }

    override val displayName: String get() {
        val t = findCurrentBroadcast()
        // For example, channel name "News" with current title "Weather" gives "News - Weather".
        return if (t != null) channel.name2 + " - " + t.displayTitle else channel.name2
    }

    override val isHidden: Boolean get() {
        val t = findCurrentBroadcast()
        return t?.hasWarningSymbol3() ?: false
    }

    override val seriesId: Int get() {
        // Always -1, whatever is airing.
        return -1
    }

    override val dateText: String get() {
        val t = findCurrentBroadcast()
        return if (t != null) DateFormats.formatDateTime(t.startTime) else ""
    }

    override val ageLimit: Int get() {
        val t = findCurrentBroadcast()
        return t?.agelimit ?: -1
    }

    override val durationMillis: Long get() {
        val t = findCurrentBroadcast()
        // Converts minutes to milliseconds: a 45-minute broadcast gives 45 * 60000 = 2700000; the
        // result is 0 when no broadcast is current.
        return t?.durationMinutes?.toLong()?.times(60_000L) ?: 0L
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as TvGuideItem
        if (channel != that.channel) return false
        // List equality compares the broadcasts element by element, in order.
        return broadcasts == that.broadcasts
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals, combined with the usual 31 multiplier.
        return channel.hashCode() * 31 + broadcasts.hashCode()
    }
}
