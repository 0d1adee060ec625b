/*
 * Row data with an integer view type; status defaults to ViewType.UNMAPPED.
 */
package app.ui.viewholder

import app.browsing2.ViewType

interface ListItem {
    val viewType: Int

    fun getStatus(): ViewType = ViewType.UNMAPPED
}
