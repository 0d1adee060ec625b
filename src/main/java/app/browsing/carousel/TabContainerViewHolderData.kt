/*
 * Groups tabs under one container list item whose viewType is the hash of uuid. toPairs keeps the
 * tab order and maps each tab to its id and label.
 */
package app.browsing.carousel

import app.browsing2.ViewType
import app.ui.viewholder.ListItem

data class TabContainerViewHolderData(
    val id: String,
    val uuid: String,
    val tabs: List<TabViewHolderData>,
) : ListItem {
    override val viewType: Int get() {
        return uuid.hashCode()
    }

    override fun getStatus(): ViewType {
        return ViewType.TAB_CONTAINER
    }

    fun toPairs(): List<Pair<String, String>> {
        return tabs.map { Pair(it.id, it.label) }
    }
}
