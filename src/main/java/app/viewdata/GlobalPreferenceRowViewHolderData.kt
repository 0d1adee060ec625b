package app.viewdata

import app.browsing2.ViewType
import app.ui.viewholder.ListItem

/** A general notification topic with its on/off state. */
data class GlobalPreferenceRowViewHolderData(
    val title: String,
    val active: Boolean,
    val description: String,
    val preferenceKey: String,
) : ListItem {
    override val viewType: Int get() = hashCode()
    override fun getStatus(): ViewType = ViewType.GLOBAL_REFERENCE
}
