/*
 * Emits one parent item's child items as a single static PagingData of cards in the component's
 * default style.
 */
package fi.pridarel.ruutu2.domain.mapping

import androidx.paging.PagingData
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import fi.pridarel.browsing.componentapi.domain.CapiV2Item
import kotlinx.coroutines.flow.FlowCollector

internal class MarceDataBuilder(
    private val parentItem: CapiV2ContentClass,
    private val mapper: ComponentMapper,
    private val component: CapiV2Component,
) {
    suspend operator fun invoke(collector: FlowCollector<PagingData<ListItem>>) {
        // parentItem must be a CapiV2Item or the cast throws.
        collector.emit(PagingData.from((parentItem as CapiV2Item).items.map {
            mapper.mapCardByStyle(component.content.defaultItemStyle,
                it,
                (parentItem.label ?: parentItem.title ?: ""))
        }))
    }
}
