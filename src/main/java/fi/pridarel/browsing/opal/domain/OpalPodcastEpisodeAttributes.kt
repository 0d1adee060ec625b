/*
 * Serializable episode fields, including the online rights windows that govern availability, plus
 * a helper that turns the optional duration into milliseconds.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalPodcastEpisodeAttributes(
        val display_name: String,
        val podcast_display_name: String?,
        val description: String,
        val podcast_id: String,
        val modified: String,
        val link: String?,
        val copyright: String?,
        val indexed: String,
        val publication_date: String,
        val duration: Int?, // seconds
        val image_cover: String,
        val online_rights: List<OpalOnlineRights>
) : Serializable {
    /**
     * Scales seconds by 1000, so 90 gives 90000; a null duration yields 0L.
     */
    fun durationMs(): Long = duration?.times(1000)?.toLong() ?: 0L
}
