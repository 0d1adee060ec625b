/*
 * Holds one episode's metadata, including its online rights list and a duration in seconds that
 * durationMs() turns into milliseconds.
 */
package fi.pridarel.core.opal.domain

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
    val duration: Int?,
    val image_cover: String,
    val online_rights: List<OpalOnlineRights>
) : Serializable {
    fun durationMs(): Long {
        // A null duration gives 0; otherwise the seconds are multiplied by 1000 as an Int and then
        // widened, so 95 becomes 95000L.
        return duration?.times(1000)?.toLong() ?: 0L
    }
}
