/*
 * Adapts a paged content source to paged list items: each collection wraps the downstream
 * collector in a SportsGuideContainerFlowCollector and collects the source through it.
 */
package fi.pridarel.ruutu2.domain.mapping

import androidx.paging.PagingData
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SportsGuideContainerFlow(
    private val source: Flow<PagingData<CapiV2ContentClass>>,
    private val mapper: ComponentMapper,
) : Flow<PagingData<ListItem>> {
    override suspend fun collect(collector: FlowCollector<PagingData<ListItem>>) {
        source.collect(SportsGuideContainerFlowCollector(collector, mapper))
    }
}
