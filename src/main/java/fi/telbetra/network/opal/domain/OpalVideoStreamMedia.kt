/*
 * Serializable wrapper that holds a stream's images.
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable

class OpalVideoStreamMedia(
    val images: OpalVideoStreamImages,
) : Serializable
