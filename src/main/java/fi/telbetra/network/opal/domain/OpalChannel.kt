/*
 * Represents one channel; videoId turns the integer mxmlc_id into text, so 42 yields "42".
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable

class OpalChannel(
    val id: String,
    val type: String,
    val attributes: OpalChannelAttributes
) : Serializable {
    val videoId: String
        get() = attributes.mxmlc_id.toString()
}
