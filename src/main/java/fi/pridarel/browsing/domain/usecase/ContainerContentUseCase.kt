/*
 * Contract for producing flows of list items for a container: one call works on paged data for a
 * page id and container label, the other on a plain list.
 */
package fi.pridarel.browsing.domain.usecase

import androidx.paging.PagingData

import app.ui.viewholder.ListItem

import kotlinx.coroutines.flow.Flow

interface ContainerContentUseCase {

    /**
     * Fetch paged items for the given container page
     */
    suspend fun pagedItems(
        pagingData: PagingData<ListItem>,
        pageId: String,
        containerLabel: String
    ): Flow<PagingData<ListItem>>

    suspend fun fetchItems(items: List<ListItem>): Flow<List<ListItem>>

}
