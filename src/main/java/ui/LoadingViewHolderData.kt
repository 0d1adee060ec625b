package ui

import app.browsing2.ViewType
import app.ui.viewholder.ListItem

/** A list entry shown while the content loads. */
class LoadingViewHolderData : ListItem {
    override val viewType: Int get() = ViewType.LOADING.type
    override fun getStatus(): ViewType = ViewType.LOADING
    override fun equals(other: Any?): Boolean = other is LoadingViewHolderData
    override fun hashCode(): Int = viewType
}
