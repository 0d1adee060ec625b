/*
 * Holds a sports guide container: a title, an optional label, a flow of paged items, navigation
 * actions and the series filter state. Its viewType is the hash of uuid. Equality and hashing are
 * written by hand over the other seven fields, so two instances that differ only in data or
 * selectedSeries count as equal.
 */
package app.browsing.carousel

import androidx.paging.PagingData
import app.browsing2.ViewType
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2Label
import kotlinx.coroutines.flow.Flow

data class SportsGuideContainerViewHolderData(
    val title: String,
    val label: CapiV2Label?,
    val data: Flow<PagingData<ListItem>>,
    val uuid: String,
    val labelAction: NavigationAction?,
    val filterAction: NavigationAction,
    val showMoreAction: NavigationAction,
    val filteredSeriesAmount: Int?,
    val selectedSeries: List<String>
) : ListItem {
    override val viewType: Int get() {
        return uuid.hashCode()
    }

    override fun getStatus(): ViewType {
        return ViewType.SPORTS_GUIDE_CONTAINER
    }

    // data and selectedSeries are left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SportsGuideContainerViewHolderData

        if (title != other.title) return false
        if (label != other.label) return false
        if (uuid != other.uuid) return false
        if (labelAction != other.labelAction) return false
        if (filterAction != other.filterAction) return false
        if (showMoreAction != other.showMoreAction) return false
        if (filteredSeriesAmount != other.filteredSeriesAmount) return false

        return true
    }

    /**
     * Folds the same fields that equals compares, each step multiplying by 31, so equal objects
     * keep equal hashes; any field added to equals must be added here as well.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + uuid.hashCode()
        result = 31 * result + (labelAction?.hashCode() ?: 0)
        result = 31 * result + filterAction.hashCode()
        result = 31 * result + showMoreAction.hashCode()
        result = 31 * result + (filteredSeriesAmount ?: 0)
        return result
    }
}
