/*
 * Emits the component's already-loaded items once, as a single static PagingData of cards built
 * without any style or label.
 */
package fi.pridarel.ruutu2.domain.mapping

import androidx.paging.PagingData
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import kotlinx.coroutines.flow.FlowCollector

internal class MainPromoDataBuilder(
    private val component: CapiV2Component,
    private val mapper: ComponentMapper,
) {
    suspend operator fun invoke(collector: FlowCollector<PagingData<ListItem>>) {
        collector.emit(PagingData.from(component.content.items.map {
            // Each item must be a CapiV2Item, or the cast throws.
            mapper.buildCardItem(it as CapiV2Item)
        }))
    }
}
