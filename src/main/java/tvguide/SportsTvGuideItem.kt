/*
 * Adapts a single Video to the Programme interface by forwarding every property to the wrapped
 * stream, so equality, hashing and text output also depend only on that stream.
 */
package tvguide

import app.video.Programme
import app.video.Video
import fi.pridarel.core.cos.other.OnlineRights

class SportsTvGuideItem : Programme {
    /**
     * Every getter, equals, hashCode and toString read this field, and reading it while unset
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var stream: Video
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact classes rather than using an is-check, so an instance of a subclass never
        // equals an instance of this class.
        if (other == null || javaClass != other.javaClass) return false
        val that = other as SportsTvGuideItem
        return stream == that.stream
    }

    override fun hashCode(): Int {
        // Matches equals, which compares only the stream.
        return stream.hashCode()
    }

    override fun toString(): String {
        return "SportsTvGuideItem{stream=$stream}"
    }

    override val readyVideoId: Int get() {
        return stream.readyVideoId
    }

    override val title: String get() {
        return stream.title
    }

    override val name: String get() {
        return stream.name
    }

    override val ageLimit: Int get() {
        return stream.ageLimit
    }

    override val description2: String get() {
        return stream.description2
    }

    override val onlineRights: List<OnlineRights> get() {
        return stream.onlineRights
    }

    override val displayName: String get() {
        return stream.displayName
    }

    override val isHidden: Boolean get() {
        return stream.isHidden
    }

    override val isRestricted: Boolean get() {
        return stream.isRestricted
    }

    override val isPremium: Boolean get() {
        return stream.isPremium
    }

    override val isLocked: Boolean get() {
        return stream.isLocked
    }

    override val seriesId: Int get() {
        return stream.seriesId
    }

    override val durationMillis: Long get() {
        return stream.durationMillis
    }

    override val dateText: String get() {
        return stream.dateText
    }

    /**
     * Always false here, unlike the properties, which all come from the stream.
     */
    override fun hasFreeRights(): Boolean {
        return false
    }
}
