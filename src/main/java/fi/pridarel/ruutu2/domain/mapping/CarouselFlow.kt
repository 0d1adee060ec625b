/*
 * Adapts a paged content source to paged list items for a carousel: each collection wraps the
 * downstream collector in a CarouselFlowCollector bound to the component, which maps every emitted
 * page.
 */
package fi.pridarel.ruutu2.domain.mapping

import androidx.paging.PagingData
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CarouselFlow(
    private val source: Flow<PagingData<CapiV2ContentClass>>,
    private val mapper: ComponentMapper,
    private val component: CapiV2Component,
) : Flow<PagingData<ListItem>> {
    override suspend fun collect(collector: FlowCollector<PagingData<ListItem>>) {
        source.collect(CarouselFlowCollector(collector, mapper, component))
    }
}
