/*
 * Holds the data for a promo list item with an optional paging flow of child items. Its view type
 * is the uuid's hash, and its status depends on the type string.
 */
package app.browsing.carousel

import fk.ImageKey
import androidx.paging.PagingData as p0_2
import app.browsing2.ViewType
import app.ui.viewholder.ListItem
import kotlinx.coroutines.flow.Flow as g_2

data class MarceViewHolderData(
    val uuid: String,
    val label: String,
    val title: String,
    val description: String,
    val imageUrls: Map<ImageKey, String>,
    val bgImageUrls: Map<ImageKey, String>,
    val data: g_2<p0_2<ListItem>>?,
    val action: NavigationAction?,
    val type: String
) : ListItem {
    override val viewType: Int
        get() = uuid.hashCode()
    /**
     * Only "CardSinglePromo" maps to MARCE_SINGLE; any other type, including an empty one, gives
     * MARCE_FULL.
     */
    override fun getStatus(): ViewType
        = when (type) {
            "CardSinglePromo" -> ViewType.MARCE_SINGLE
            else -> ViewType.MARCE_FULL
        }
}
