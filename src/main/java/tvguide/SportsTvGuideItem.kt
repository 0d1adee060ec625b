package tvguide

import app.video.Programme
import app.video.Video
import fi.pridarel.core.cos.other.OnlineRights

/**
 * Every getter reads stream, so calling any of them before stream is set throws
 * UninitializedPropertyAccessException.
 */
class SportsTvGuideItem : Programme {
    private lateinit var stream: Video
    /**
     * Equality and hash depend only on stream, so two items wrapping equal videos count as the
     * same entry in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as SportsTvGuideItem
        return stream == that.stream
    }

    override fun hashCode(): Int {
        return stream.hashCode()
    }

    override fun toString(): String {
        return "SportsTvGuideItem{stream=$stream}"
    }

    override fun getReadyVideoId(): Int {
        return stream.readyVideoId
    }

    override fun getTitle(): String {
        return stream.title
    }

    override fun getName(): String {
        return stream.name
    }

    override fun getEpisodeNumber(): Int {
        return stream.episodeNumber
    }

    override fun getDescription2(): String {
        return stream.description2
    }

    override fun getOnlineRights(): List<OnlineRights> {
        return stream.onlineRights
    }

    override fun getDisplayName(): String {
        return stream.displayName
    }

    override fun isHidden(): Boolean {
        return stream.isHidden
    }

    override fun isRestricted(): Boolean {
        return stream.isRestricted
    }

    override fun isPremium(): Boolean {
        return stream.isPremium
    }

    override fun isLocked(): Boolean {
        return stream.isLocked
    }

    override fun getSeriesId(): Int {
        return stream.seriesId
    }

    override fun getDurationMillis(): Long {
        return stream.durationMillis
    }

    override fun getDateText(): String {
        return stream.dateText
    }

    /**
     * Always false, whatever rights the wrapped stream carries.
     */
    override fun hasFreeRights(): Boolean {
        return false
    }
}
