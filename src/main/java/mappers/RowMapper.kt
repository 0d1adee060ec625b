/*
 * Declares how a component-API component becomes the list rows an adapter shows, for plain, paged
 * and tabbed components. It also declares how one content item becomes a grid item.
 */
package mappers

import androidx.paging.PagingData
import app.ui.viewholder.ListItem
import browsing.rows.Row
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import kotlinx.coroutines.flow.Flow

/** Turns component-API rows and items into the list items the page adapters show. */
interface RowMapper {
    fun buildRows(component: CapiV2Component): List<ListItem?>
    fun buildPagedRows(component: CapiV2Component, pagingDataFlow: Flow<PagingData<CapiV2ContentClass>>): List<ListItem?>
    fun buildSubRows(component: CapiV2Component, subRows: List<Row.RowWithTabs.Tab>): List<ListItem?>
    fun buildGridItem(contentClass: CapiV2ContentClass): ListItem
}
