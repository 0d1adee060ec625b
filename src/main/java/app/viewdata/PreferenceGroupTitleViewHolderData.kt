/*
 * A heading row holding only its title; its view type is its hash code.
 */
package app.viewdata

import app.browsing2.ViewType
import app.ui.viewholder.ListItem

data class PreferenceGroupTitleViewHolderData(val title: String) : ListItem {
    override val viewType: Int get() = hashCode()
    override fun getStatus(): ViewType = ViewType.PREFERENCE_TITLE
}
