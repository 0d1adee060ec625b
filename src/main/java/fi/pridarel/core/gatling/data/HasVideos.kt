/*
 * Per-kind video values of a series, each kept as a raw Int from JSON, with multiword keys mapped
 * to camelCase properties through SerializedName.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class HasVideos(
    val any: Int,
    val clip: Int,
    @JsonName("drm_episodes") val drmEpisodes: Int,
    val episode: Int,
    val live: Int,
    @JsonName("non_drm_episodes") val nonDrmEpisodes: Int,
    @JsonName("ongoing_episodes") val ongoingEpisodes: Int,
    val podcast: Int,
    @JsonName("upcoming_episodes") val upcomingEpisodes: Int,
    @JsonName("upcoming_streams") val upcomingStreams: Int
)
