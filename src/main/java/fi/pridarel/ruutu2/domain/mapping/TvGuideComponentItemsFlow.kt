/*
 * Wraps a component's already loaded items in static paging data, emitted once per collection, so
 * no further pages are ever fetched.
 */
package fi.pridarel.ruutu2.domain.mapping

import androidx.paging.PagingData
import fi.pridarel.browsing.componentapi.domain.CapiV2Component
import fi.pridarel.browsing.componentapi.domain.CapiV2ContentClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun tvGuideComponentItemsFlow(component: CapiV2Component): Flow<PagingData<CapiV2ContentClass>> =
    flow { emit(PagingData.from(component.content.items)) }
