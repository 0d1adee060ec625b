/*
 * Holds everything needed to start a load, with defaults for most fields, and round-trips through
 * an Android Bundle. toBundle writes each field under a fixed key, and fromBundle reads the same
 * keys back, so any key or field change must be made in both. getDefault returns one shared
 * instance with an empty configuration that starts at offset 0.
 */
package player

import android.os.Bundle
import app.playback2.MediaConfiguration
import app.playback2.RecommendationType
import fi.pridarel.core.gatling.data.DrmToken

data class LoadContext(
    val mediaConfiguration: MediaConfiguration,
    val startTime: ContentStartTime,
    val recommendation: RecommendationType = RecommendationType.no_recommendation,
    val recommendationSource: String = "",
    val muted: Boolean = false,
    val prerollsPlayed: Boolean = false,
    val autostart: Boolean = true,
    val drmToken: DrmToken = DrmToken.Error.getBadDrmToken(),
    val playList: List<PlaylistItem> = listOf(),
    val midrollTriggerPoint: Long = -1L,
    val midrollBreaksAlreadyWatchedMs: AlreadyWatchedMidrollBreaks = AlreadyWatchedMidrollBreaks(emptyList())
) {

    fun toBundle(): Bundle {
        return Bundle().apply {
            // The key "mediaXml" holds mediaConfiguration and must match the key in fromBundle.
            putSerializable("mediaXml", mediaConfiguration)
            putSerializable("startTime", startTime)
            putSerializable("recommendation", recommendation)
            putString("recommendationSource", this@LoadContext.recommendationSource)
            putBoolean("muted", this@LoadContext.muted)
            putBoolean("prerollsPlayed", this@LoadContext.prerollsPlayed)
            putBoolean("autostart", this@LoadContext.autostart)
            putSerializable("drmToken", drmToken)
            // Copied into an ArrayList, which is Serializable
            putSerializable("playList", ArrayList(playList))
            putLong("midrollTriggerPoint", midrollTriggerPoint)
            putSerializable("midrollBreaksAlreadyWatchedMs", midrollBreaksAlreadyWatchedMs)
        }
    }

    companion object {
        /**
         * This instance is built once and shared by every getDefault caller.
         */
        private val defaultLoadContext = LoadContext(
            MediaConfiguration.empty,
            ContentStartTime.OffsetFromStart(0)
        )

        fun getDefault() = defaultLoadContext
        /**
         * mediaXml, startTime, recommendation and drmToken use a hard cast, so a missing or
         * mistyped value throws. playList and the watched breaks use a safe cast and fall back to
         * empty. Missing booleans read as false, including autostart, whose constructor default is
         * true. midrollTriggerPoint falls back to -1.
         */
        fun fromBundle(bundle: Bundle): LoadContext {
            return LoadContext(
                bundle.getSerializable("mediaXml") as MediaConfiguration,
                bundle.getSerializable("startTime") as ContentStartTime,
                bundle.getSerializable("recommendation") as RecommendationType,
                bundle.getString("recommendationSource", ""),
                bundle.getBoolean("muted"),
                bundle.getBoolean("prerollsPlayed"),
                bundle.getBoolean("autostart"),
                bundle.getSerializable("drmToken") as DrmToken,
                @Suppress("UNCHECKED_CAST")
                (bundle.getSerializable("playList") as? List<PlaylistItem>)?.toList() ?: listOf(),
                bundle.getLong("midrollTriggerPoint", -1),
                bundle.getSerializable("midrollBreaksAlreadyWatchedMs") as? AlreadyWatchedMidrollBreaks ?: AlreadyWatchedMidrollBreaks(
                    listOf()
                )
            )
        }
    }
}
