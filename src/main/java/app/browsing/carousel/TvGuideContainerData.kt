/*
 * Holds a titled TV guide container whose items arrive as a paged flow, with an optional label and
 * label action.
 */
package app.browsing.carousel

import androidx.paging.PagingData
import app.browsing2.ViewType
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2Label
import kotlinx.coroutines.flow.Flow

data class TvGuideContainerData(
    val title: String,
    val label: CapiV2Label?,
    val data: Flow<PagingData<ListItem>>,
    val uuid: String,
    val labelAction: NavigationAction?
) : ListItem {
    /**
     * The view type is the uuid's hash code.
     */
    override val viewType: Int get() { return uuid.hashCode() }
    override fun getStatus(): ViewType { return ViewType.TV_GUIDE_CONTAINER }
}
