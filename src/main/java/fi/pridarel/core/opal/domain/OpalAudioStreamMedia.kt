/*
 * Serializable holder for the stream's image set, nested under attributes.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class OpalAudioStreamMedia(
    val images: OpalAudioStreamImages
) : Serializable
