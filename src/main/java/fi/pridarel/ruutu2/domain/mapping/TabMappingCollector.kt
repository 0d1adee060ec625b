/*
 * Receives raw content paging data and forwards a mapped copy to the downstream collector.
 */
package fi.pridarel.ruutu2.domain.mapping

import androidx.paging.PagingData
import androidx.paging.map
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import kotlinx.coroutines.flow.FlowCollector
import app.ui.viewholder.ListItem

class TabMappingCollector<T>(
    private val collector: FlowCollector<PagingData<ListItem>>,
    private val mapper: ComponentMapper,
) : FlowCollector<PagingData<CapiV2ContentClass>> {
    /**
     * PagingData.map is lazy, so mapTabItem runs for each item as the paging consumer reads it,
     * not during this emit.
     */
    override suspend fun emit(value: PagingData<CapiV2ContentClass>) {
        collector.emit(
            value.map { item -> mapper.mapTabItem(item) }
        )
    }
}
