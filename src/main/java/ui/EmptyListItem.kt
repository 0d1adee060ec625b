package ui

import app.browsing2.ViewType
import app.ui.viewholder.ListItem

/** A list entry that shows nothing (content that could not be mapped). */
class EmptyListItem : ListItem {
    override val viewType: Int get() = ViewType.EMPTY.type
    override fun getStatus(): ViewType = ViewType.EMPTY
    override fun equals(other: Any?): Boolean = other is EmptyListItem
    override fun hashCode(): Int = viewType
}
