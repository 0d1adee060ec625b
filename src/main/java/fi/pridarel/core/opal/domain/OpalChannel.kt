/*
 * Kept, serializable channel record of id, type and attributes, convertible into a playable
 * Programme.
 */
package fi.pridarel.core.opal.domain

import androidx.annotation.Keep
import java.io.Serializable
import app.video.ChannelItem
import app.video.Programme

@Keep
data class OpalChannel(
    val id: Int,
    val type: String,
    val attributes: OpalChannelAttributes,
) : Serializable {
    /**
     * Wraps this whole channel in a ChannelItem, so the result carries every field, including
     * nested media.
     */
    fun toPlayable(): Programme {
        return ChannelItem(this)
    }
}
