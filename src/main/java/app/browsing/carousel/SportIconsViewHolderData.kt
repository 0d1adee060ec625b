/*
 * Wraps a list of sport icons as one list item whose viewType is the hash of uuid and whose status
 * is SPORT_ICONS.
 */
package app.browsing.carousel

import app.browsing2.ViewType
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.Icon

data class SportIconsViewHolderData(
    val uuid: String,
    val data: List<Icon.Sport>
) : ListItem {
    override val viewType: Int get() {
        return uuid.hashCode()
    }

    override fun getStatus(): ViewType {
        return ViewType.SPORT_ICONS
    }
}
