package ui

import app.browsing2.ViewType
import app.ui.viewholder.ListItem

/** A list entry for content that could not be loaded; shown as the retry row. */
class UnavailableViewHolderData : ListItem {
    override val viewType: Int get() = ViewType.FAILED_TO_LOAD.type
    override fun getStatus(): ViewType = ViewType.FAILED_TO_LOAD
    override fun equals(other: Any?): Boolean = other is UnavailableViewHolderData
    override fun hashCode(): Int = viewType
}
