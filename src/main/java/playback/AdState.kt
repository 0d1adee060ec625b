package playback

import analytics3.PlayerEvent
import android.content.res.Resources
import com.thirdpresence.ruutu.R

/**
 * The ad being played, if any: [getNoAdInstance] stands for no ad. Durations are in milliseconds.
 */
data class AdState(
    val id: String = "",
    val kind: Type = Type.preroll,
    val totalDuration: Int = 0,
    val adBreakDuration: Int = 0,
    val adBreakPlayedDuration: Int = 0,
    val clickable: Boolean = false,
    val isSponsroll: Boolean = false,
    val isSkippable: Boolean = false,
    val index: Int = 0,
) {
    enum class Type { preroll, midroll, postroll, sponsroll;
        /** The video analytics events of an ad: its start, and its other events (the end). */
        fun getTracker() = PlayerEvent.AD_START
        fun getName() = PlayerEvent.AD_END
    }

    val type: Type get() = kind

    /** An ad is loaded once it has an id. */
    val isLoaded: Boolean get() = isValid()

    fun isValid(): Boolean = id.isNotEmpty()

    fun isAdPlaying(): Boolean = isValid()

    companion object {
        private val noAd = AdState()

        @JvmStatic
        fun getNoAdInstance(): AdState = noAd

        fun empty(): AdState = noAd

        /** "m:ss", or "h:mm:ss" from an hour up. */
        fun formatTime(millis: Long): String {
            val seconds = millis / 1000
            return if (seconds >= 3600) "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
            else "%d:%02d".format(seconds / 60, seconds % 60)
        }

        /** Cast notification subtext while an ad break plays: played / total, e.g. "Mainos 0:05 / 0:30". */
        fun formatAdText(resources: Resources, ad: AdState): String =
            resources.getString(R.string.cast_ad_text, formatTime(ad.adBreakPlayedDuration.toLong()), formatTime(ad.adBreakDuration.toLong()))
    }
}
