/*
 * Forwards each PagingData from the source downstream with every item passed to mapSportsGuideItem
 * as pages load; unlike the other collectors it casts nothing, so any content item reaches the
 * mapper.
 */
package fi.pridarel.ruutu2.domain.mapping

import androidx.paging.PagingData
import androidx.paging.map
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import kotlinx.coroutines.flow.FlowCollector

internal class SportsGuideContainerFlowCollector(
    private val collector: FlowCollector<PagingData<ListItem>>,
    private val mapper: ComponentMapper,
) : FlowCollector<PagingData<CapiV2ContentClass>> {
    override suspend fun emit(value: PagingData<CapiV2ContentClass>) {
        collector.emit(value.map { mapper.mapSportsGuideItem(it) })
    }
}
