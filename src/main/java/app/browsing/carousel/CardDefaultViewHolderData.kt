/*
 * Holds the display values for one default carousel card. The view type number comes from the
 * uuid, and getStatus chooses between the normal and empty card layouts based on the title.
 */
package app.browsing.carousel

import fk.ImageKey
import analytics2.AnalyticsListener
import app.browsing2.ViewType
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.Closable
import fi.pridarel.browsing.componentapi.domain.Icon
import fi.pridarel.browsing.componentapi.domain.Timebar

data class CardDefaultViewHolderData(
    val uuid: String,
    val contentId: String,
    val images: Map<ImageKey, String?>,
    val sticker: String?,
    val closable: Closable?,
    val timebar: Timebar?,
    val titleTime: String,
    val titleDate: String,
    val title: String?,
    val description: String?,
    val footer: String,
    val isLive: Boolean,
    val isUpcoming: Boolean?,
    val icons: List<Icon.Normal>,
    val action: NavigationAction?,
    val clickEvent: AnalyticsListener.ClickEvent
) : ListItem {
    /**
     * Items with the same uuid get the same number, but different uuids can still collide, because
     * string hashes are not unique.
     */
    override val viewType: Int
        get() = uuid.hashCode()

    override fun getStatus(): ViewType
        = defaultCardType()

    private fun defaultCardType(): ViewType {
        // Null, empty or whitespace-only titles such as " " select the empty layout.
        return if (title.isNullOrBlank()) {
            ViewType.CARD_DEFAULT_EMPTY
        } else {
            ViewType.CARD_DEFAULT
        }
    }
}
