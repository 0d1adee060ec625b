/*
 * Serializable channel attributes, all non-null, including the media that hold the channel's
 * images.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalChannelAttributes(
    val display_name: String,
    val description: String,
    val mxmlc_id: Int,
    val channel_type: String,
    val media: OpalChannelMedia
) : Serializable
