/*
 * Models browsing rows as a sealed set of three shapes: a component alone, a component with one
 * paged content flow plus an item flag, or a parent component whose tabs each carry their own
 * paged flow.
 */
package browsing.rows

import androidx.paging.PagingData
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import kotlinx.coroutines.flow.Flow

sealed class Row {

    data class RowWithoutPaging(val component: CapiV2Component) : Row()

    data class RowWithPaging(
        val component: CapiV2Component,
        val items: Flow<PagingData<CapiV2ContentClass>>,
        val hasItems: Boolean
    ) : Row()

    data class RowWithTabs(
        val parentComponent: CapiV2Component,
        val rows: List<Tab>
    ) : Row() {

        data class Tab(
            val component: CapiV2Component,
            val data: Flow<PagingData<CapiV2ContentClass>>
        )
    }
}
