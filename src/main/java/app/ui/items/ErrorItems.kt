package app.ui.items

import app.browsing2.ViewType
import app.ui.viewholder.ListItem

/** The list shown in place of content that failed to load: one row with a retry button. */
object ErrorItems {
    private object FailedToLoadItem : ListItem {
        override val viewType: Int get() = ViewType.FAILED_TO_LOAD.type
        override fun getStatus(): ViewType = ViewType.FAILED_TO_LOAD
    }

    fun create(): List<ListItem> = listOf(FailedToLoadItem)
}
