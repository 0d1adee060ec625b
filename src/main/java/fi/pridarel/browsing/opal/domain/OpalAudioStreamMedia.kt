/*
 * Serializable wrapper that carries the images of an audio stream's media.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalAudioStreamMedia(
    val images: OpalAudioStreamImages,
) : Serializable
