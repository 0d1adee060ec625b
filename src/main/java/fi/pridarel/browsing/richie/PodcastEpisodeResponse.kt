/*
 * Response body that carries one RichiePodcastEpisode under a data field.
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep

@Keep
data class PodcastEpisodeResponse(
    val data: RichiePodcastEpisode
)
