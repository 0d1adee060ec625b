package tvguide

import app.time.TimeUtils as DateFormats
import app.consent.ListHelper
import app.guide.Broadcast
import app.video.Channel
import app.video.Programme
import fi.pridarel.core.cos.other.OnlineRights
import org.joda.time.DateTime

/**
 * Most values come from the broadcast airing at the moment of the call, so the same item can
 * answer differently as time passes.
 */
class TvGuideItem : Programme {
    private lateinit var broadcasts: List<Broadcast>
    private lateinit var channel: Channel

    companion object {
        private fun isAiringAt(time: DateTime, broadcast: Broadcast): Boolean {
            return broadcast.interval.range.contains(time)
        }
    }

    /**
     * The order decides precedence: a channel preferring live wins first, then the ongoing
     * broadcast's video, then any live stream, else -1.
     */
    override fun getReadyVideoId(): Int {
        val t = findCurrentBroadcast()
        if (channel.isPreferLiveStream && channel.hasLiveStream()) {
            return channel.liveStreamId
        }
        if (t != null && t.hasVideo() && t.isOngoing) {
            return t.video
        }
        if (channel.hasLiveStream()) {
            return channel.liveStreamId
        }
        return -1
    }

    override fun getTitle(): String? {
        val t = findCurrentBroadcast()
        return t?.displayTitle ?: name
    }

    override fun getOnlineRights(): List<OnlineRights> {
        return channel.onlineRights
    }

    override fun isRestricted(): Boolean {
        val t = findCurrentBroadcast()
        return t?.hasWarningSymbol4() ?: false
    }

    override fun isPremium(): Boolean {
        val t = findCurrentBroadcast()
        return t?.hasWarningSymbol1() ?: false
    }

    override fun isLocked(): Boolean {
        val t = findCurrentBroadcast()
        return t?.hasWarningSymbol2() ?: false
    }

    override fun hasFreeRights(): Boolean {
        return channel.hasFreeRights()
    }

    // The first broadcast airing at the current time, or null if none is
    fun findCurrentBroadcast(): Broadcast? {
        // An empty list returns null without reading the clock. If intervals overlap, the earliest
        // in list order wins.
        if (broadcasts.isNotEmpty()) {
            val time = DateFormats.now()
            return ListHelper.findFirst(broadcasts) { broadcast -> isAiringAt(time, broadcast) }
        }
        return null
    }

    override fun toString(): String {
        return String.format("TvGuideItem[%s]", *arrayOf<Any>(channel.name2))
    }

    override fun getName(): String? {
        return channel.name2
    }

    override fun getDescription2(): String? {
        val t = findCurrentBroadcast()
        return t?.description ?: ""
    }

    override fun getDisplayName(): String? {
        val t = findCurrentBroadcast()
        // For example, channel "X" with current broadcast "News" gives "X - News", and just "X"
        // when nothing is airing.
        return if (t != null) channel.name2 + " - " + t.displayTitle else channel.name2
    }

    override fun isHidden(): Boolean {
        val t = findCurrentBroadcast()
        return t?.hasWarningSymbol3() ?: false
    }

    /**
     * Always -1 for channel guide items.
     */
    override fun getSeriesId(): Int {
        return -1
    }

    override fun getDateText(): String {
        val t = findCurrentBroadcast()
        return if (t != null) DateFormats.formatDateTime(t.startTime) else ""
    }

    override fun getEpisodeNumber(): Int {
        val t = findCurrentBroadcast()
        return t?.agelimit ?: -1
    }

    override fun getDurationMillis(): Long {
        val t = findCurrentBroadcast()
        return t?.durationMinutes ?: 0L
    }

    /**
     * Matches hashCode: both use the channel and the whole broadcasts list.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as TvGuideItem
        if (channel != that.channel) return false
        return broadcasts == that.broadcasts
    }

    override fun hashCode(): Int {
        return channel.hashCode() * 31 + broadcasts.hashCode()
    }
}
