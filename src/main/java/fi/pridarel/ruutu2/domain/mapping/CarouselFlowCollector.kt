/*
 * Forwards each PagingData from the source as a mapped copy, turning every item into a card in the
 * component's default style.
 */
package fi.pridarel.ruutu2.domain.mapping

import androidx.paging.PagingData
import androidx.paging.map
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import kotlinx.coroutines.flow.FlowCollector

internal class CarouselFlowCollector(
    private val collector: FlowCollector<PagingData<ListItem>>,
    private val mapper: ComponentMapper,
    private val component: CapiV2Component,
) : FlowCollector<PagingData<CapiV2ContentClass>> {
    override suspend fun emit(value: PagingData<CapiV2ContentClass>) {
        collector.emit(value.map {
            // Runs per item as pages load; an item that is not a CapiV2Item makes the cast throw,
            // and a missing label is passed as an empty string.
            mapper.mapCardByStyle(component.content.defaultItemStyle,
                it as CapiV2Item,
                (component.label?.text ?: ""))
        })
    }
}
