/*
 * Carries video counts per category, with @SerializedName mapping snake_case JSON keys such as
 * drm_episodes onto camelCase properties.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VideoCounts(val all: Int,
                       val clip: Int,
                       @SerializedName("drm_episodes") val drmEpisodes: Int,
                       val episode: Int,
                       val live: Int,
                       @SerializedName("non_drm_episodes") val nonDrmEpisodes: Int,
                       @SerializedName("ongoing_episodes") val ongoingEpisodes: Int,
                       val podcast: Int,
                       @SerializedName("upcoming_episodes") val upcomingEpisodes: Int,
                       @SerializedName("upcoming_streams") val upcomingStreams: Int)
