/*
 * Adapts raw content paging data into list item paging data for TV guide components.
 */
package fi.pridarel.ruutu2.domain.mapping

import androidx.paging.PagingData
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.ui.viewholder.ListItem

class TvGuideMappedFlow(
    private val source: Flow<PagingData<CapiV2ContentClass>>,
    private val mapper: ComponentMapper,
) : Flow<PagingData<ListItem>> {
    /**
     * Each collection re-collects the source through a new mapping collector, so every emitted
     * page is mapped with mapTvGuideItem and then forwarded.
     */
    override suspend fun collect(collector: FlowCollector<PagingData<ListItem>>) {
        source.collect(TvGuideMappingCollector<PagingData<CapiV2ContentClass>>(collector, mapper))
    }
}
