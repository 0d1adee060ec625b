/*
 * A title and description list item. Its viewType hashes the whole object rather than only uuid,
 * so changing any field changes it.
 */
package app.browsing.carousel

import app.browsing2.ViewType
import app.ui.viewholder.ListItem

data class TextDisplayViewHolderData(
    val uuid: String,
    val title: String,
    val description: String,
) : ListItem {

    override val viewType: Int get() {
        return hashCode()
    }

    override fun getStatus(): ViewType {
        return ViewType.TEXT_DISPLAY
    }

}
