/*
 * Holds one podcast episode's metadata, audio details, availability periods, analytics pairs and
 * optional ad tag as an immutable Serializable value. The companion supplies a blank placeholder,
 * and getShareUrl derives a share link from the guid.
 */
package fi.pridarel.browsing.richie

import ads2.FreewheelAdTag
import androidx.annotation.Keep
import java.io.Serializable
import java.util.HashMap

/**
 * Keeps the class and its members from being stripped or renamed by code shrinking.
 */
@Keep
data class RichiePodcastEpisode(val guid: String,
                                val series_title: String,
                                val series_guid: String,
                                val author: String,
                                val title: String,
                                val description: String,
                                val publication_date: String,
                                val cover_url: String?,
                                val audio_url: String,
                                val audio_duration: Long?,
                                val audio_length: Long,
                                val audio_sample: RichiePodcastEpisodeSample?,
                                val last_modified: String,
                                val availability_periods: List<RichieAvailabilityPeriod>,
                                val analytics_data: HashMap<String, String>,
                                val ad_tags: FreewheelAdTag? = null
) : Serializable {

    companion object {
        /**
         * Placeholder with empty strings, zero duration and length, no sample, no availability
         * periods and an empty analytics map. cover_url is an empty string rather than null, and
         * ad_tags falls back to its null default.
         */
        val EMPTY = RichiePodcastEpisode("",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                0,
                0,
                null,
                "",
                emptyList(),
                HashMap()
        )
    }

    /**
     * Appends guid to a fixed episode base address, so an empty guid, as in EMPTY, yields only the
     * base path.
     */
    fun getShareUrl(): String {
        return "https://supla.fi/episode/$guid"
    }
}
