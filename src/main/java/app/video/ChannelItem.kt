/*
 * Adapts an OpalChannel to the Programme interface. The ready video id comes from the channel's
 * mxmlc_id attribute, and the display name and description come from its attributes. Every other
 * member is a constant: empty strings, -1 for numbers, false for flags and no rights.
 */
package app.video

import fi.pridarel.core.cos.other.OnlineRights
import fi.pridarel.core.opal.domain.OpalChannel
import java.io.Serializable

class ChannelItem(private val channel: OpalChannel) : Serializable, Programme {
    override val readyVideoId: Int
        get() = channel.attributes.mxmlc_id

    override val title: String
        get() = ""

    override val onlineRights: List<OnlineRights>
        get() = emptyList()

    override val isLocked: Boolean
        get() = false

    override val isPremium: Boolean
        get() = false

    /**
     * This reports free rights while onlineRights stays empty, so callers asking about free access
     * always get true for a channel.
     */
    override fun hasFreeRights(): Boolean = true

    override val dateText: String
        get() = ""

    /**
     * A channel carries no length here, so this returns -1, as ageLimit and seriesId do.
     */
    override val durationMillis: Long
        get() = -1

    override val name: String
        get() = ""

    override val ageLimit: Int
        get() = -1

    override val isRestricted: Boolean
        get() = false

    override val seriesId: Int
        get() = -1

    override val displayName: String
        get() = channel.attributes.display_name

    override val isHidden: Boolean
        get() = false

    override val description2: String
        get() = channel.attributes.description
}
