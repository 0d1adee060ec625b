package analytics.clip

import player.tracking.PlayerSnapshot
import playback.AdState

/** Values of the clip variables that video analytics reports. */
object ReportFields {
    /** A live stream has no length, except for an ad. */
    @JvmStatic
    fun clipLengthMs(isAd: Boolean, isLive: Boolean, length: Long): Long = if (isLive && !isAd) 0L else length

    /** The content is cut into parts by its ad breaks. */
    @JvmStatic
    fun totalNumberOfParts(clip: PlayerSnapshot.Clip): Int = clip.getBreakCount() + 1

    /** The metadata's classification when given, else the ad's kind, live or on demand (audio for Supla). */
    @JvmStatic
    fun classificationType(metadataType: String?, isLive: Boolean, adType: AdState.Type?, isSupla: Boolean): String =
        metadataType ?: adType?.name ?: if (isLive) "live" else if (isSupla) "audio" else "vod"

    @JvmStatic
    fun vidref(x: String, y: String): String = if (y.isEmpty()) x else "$x:$y"
}
