/*
 * Sample audio URL, optional duration and required length; Serializable so a RichiePodcastEpisode
 * carrying it can be serialized too.
 */
package fi.pridarel.browsing.richie

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RichiePodcastEpisodeSample(val audio_url: String,
                                      val audio_duration: Long?,
                                      val audio_length: Long) : Serializable
