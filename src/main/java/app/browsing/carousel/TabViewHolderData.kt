/*
 * One tab of a tab container, holding its id, label, default flag and its own flow of paged items.
 */
package app.browsing.carousel

import androidx.paging.PagingData
import app.ui.viewholder.ListItem
import kotlinx.coroutines.flow.Flow

data class TabViewHolderData(
    val uuid: String,
    val id: String,
    val label: String,
    val default: Boolean,
    val items: Flow<PagingData<ListItem>>,
)
