/*
 * Forwards each PagingData from the source downstream, with every item mapped to a card without
 * any style or label.
 */
package fi.pridarel.ruutu2.domain.mapping

import androidx.paging.PagingData
import androidx.paging.map
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import kotlinx.coroutines.flow.FlowCollector

internal class MainPromoFlowCollector(
    private val collector: FlowCollector<PagingData<ListItem>>,
    private val mapper: ComponentMapper,
) : FlowCollector<PagingData<CapiV2ContentClass>> {
    override suspend fun emit(value: PagingData<CapiV2ContentClass>) {
        collector.emit(value.map {
            // Runs per item as pages load; an item that is not a CapiV2Item makes the cast throw.
            mapper.buildCardItem((it as CapiV2Item))
        })
    }
}
