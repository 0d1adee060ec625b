/*
 * Emits a component's already-loaded items as a single static PagingData of cards, styled with the
 * component's default item style.
 */
package fi.pridarel.ruutu2.domain.mapping

import androidx.paging.PagingData
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import kotlinx.coroutines.flow.FlowCollector

internal class CarouselDataBuilder(
    private val component: CapiV2Component,
    private val mapper: ComponentMapper,
) {
    suspend operator fun invoke(collector: FlowCollector<PagingData<ListItem>>) {
        collector.emit(PagingData.from(component.content.items.map {
            // Every item must be a CapiV2Item or the cast throws; a missing label is passed as an
            // empty string.
            mapper.mapCardByStyle(component.content.defaultItemStyle,
                it as CapiV2Item,
                (component.label?.text ?: ""))
        }))
    }
}
