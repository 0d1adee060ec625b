/*
 * Wraps an audio stream's image set inside its serializable attributes.
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable

class OpalAudioStreamMedia(
    val images: OpalAudioStreamImages
) : Serializable
