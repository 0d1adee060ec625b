/*
 * Describes a sports guide card and its rows, where each row is a list item of its own. The card
 * and every row take their viewType from the hash of their own uuid, so equal uuids give equal
 * values. The card reports SPORTS_GUIDE_CARD and each row reports SPORTS_GUIDE_ITEM.
 */
package app.browsing.carousel

import app.browsing2.ViewType
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.Icon
import fi.pridarel.browsing.componentapi.domain.Timebar

data class SportsGuideCardViewHolderData(
    val uuid: String,
    val title: String,
    val rows: List<SportsGuideRow>,

    ) : ListItem {
    override val viewType: Int get() {
        return uuid.hashCode()
    }

    override fun getStatus(): ViewType {
        return ViewType.SPORTS_GUIDE_CARD
    }

    /**
     * A row's progress and action may be null, while its icons list is always present.
     */
    data class SportsGuideRow(
        val uuid: String,
        val startTime: String,
        val title: String,
        val subtitle: String,
        val progress: Timebar?,
        val icons: List<Icon.Normal>,
        val id: String,
        val action: NavigationAction?,
    ) : ListItem {
        override val viewType: Int get() {
            return uuid.hashCode()
        }

        override fun getStatus(): ViewType {
            return ViewType.SPORTS_GUIDE_ITEM
        }
    }
}
