/*
 * Serializable channel details: names, description, numeric id, channel type and the nested media
 * that holds image maps.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpalChannelAttributes(
    val display_name: String,
    val description: String,
    val mxmlc_id: Int,
    val channel_type: String,
    val media: OpalChannelMedia,
) : Serializable
