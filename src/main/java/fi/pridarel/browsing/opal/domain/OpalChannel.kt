/*
 * Serializable channel record that can be turned into a PlayableItem.
 */
package fi.pridarel.browsing.opal.domain

import androidx.annotation.Keep
import java.io.Serializable
import l7.PlayableItem
import o7.OpalChannelPlayable

@Keep
data class OpalChannel(
    val id: Int,
    val type: String,
    val attributes: OpalChannelAttributes
) : Serializable {
    /**
     * Each call returns a new OpalChannelPlayable wrapping this same instance.
     */
    fun toPlayable(): PlayableItem = OpalChannelPlayable(this)
}
