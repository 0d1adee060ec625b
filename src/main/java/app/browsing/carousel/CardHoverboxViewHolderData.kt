/*
 * Holds the display values for one hoverbox card, including duration, age limit and warning
 * symbols, and picks its view type from the title.
 */
package app.browsing.carousel

import fk.ImageKey
import analytics2.AnalyticsListener
import app.browsing2.ViewType
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.Timebar

data class CardHoverboxViewHolderData(
    val uuid: String,
    val contentId: String,
    val images: Map<ImageKey, String?>,
    val sticker: String?,
    val timebar: Timebar?,
    val title: String?,
    val action: NavigationAction?,
    val description: String?,
    val isUpcoming: Boolean,
    val duration: Int?,
    val ageLimit: Int?,
    val warningSymbols: WarningSymbols,
    val clickEvent: AnalyticsListener.ClickEvent,
) : ListItem {

    override val viewType: Int
        get() = uuid.hashCode()

    override fun getStatus(): ViewType
        = hoverboxType()

    private fun hoverboxType(): ViewType {
        // This is the reverse of the default card's wording: a null or blank title keeps the plain
        // hoverbox type, while any non-blank title such as "News" selects the titled variant.
        return if (title.isNullOrBlank()) {
            ViewType.CARD_HOVERBOX
        } else {
            ViewType.CARD_HOVERBOX_WITH_TITLE
        }
    }
}
