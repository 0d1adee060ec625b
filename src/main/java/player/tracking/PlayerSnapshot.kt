package player.tracking

import app.playback.SeekEvent
import app.playback2.MediaConfiguration
import playback.AdState
import playback.PlaybackPosition
import player.LoadContext
import player.PlayerState
import playerstatus.AdBreakInfo

/**
 * The player at one moment, as video analytics reads it. Ad statuses carry adState; content
 * statuses carry the speed and the seek event.
 */
class PlayerSnapshot @JvmOverloads constructor(
    private val media: MediaConfiguration,
    val state: PlayerState,
    val position: PlaybackPosition,
    val rebuffer: AdBreakInfo,
    val trickplaySpeed: Float = 1f,
    val seek: SeekEvent = SeekEvent(false)
) {
    var adState: AdState? = null
    var loadContext: LoadContext? = null

    fun getClip() = Clip()

    /** The clip being played; its content is the clip itself. */
    inner class Clip {
        fun getContent() = this
        fun isLiveStream() = media.isLive
        fun getDimensions() = media.resolution
        fun isSupla() = media.isAudioPlayback
        fun getBreakCount() = media.breakPositions.size
        /** Where the clip was chosen: the recommendation and its source. */
        fun getX() = loadContext?.recommendation?.name ?: ""
        fun getY() = loadContext?.recommendationSource ?: ""
        fun isAutostart() = loadContext?.autostart ?: true
    }
}
