/*
 * Wraps a channel's image set so it travels with the serializable attributes.
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable

class OpalChannelMedia(
    val images: OpalChannelImages
) : Serializable
