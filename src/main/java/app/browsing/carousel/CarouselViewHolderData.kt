/*
 * Describes one carousel row: its heading, optional label, navigation action, show event and a
 * paged flow of its items. The style string picks the large or normal carousel type, and equality
 * is written by hand so rows compare only by their plain fields.
 */
package app.browsing.carousel

import analytics2.AnalyticsListener
import app.browsing2.ViewType
import app.ui.viewholder.ListItem
import androidx.paging.PagingData
import fi.pridarel.browsing.componentapi.domain.CapiV2Label
import kotlinx.coroutines.flow.Flow

data class CarouselViewHolderData(
    val title: String,
    val label: CapiV2Label?,
    val data: Flow<PagingData<ListItem>>,
    val uuid: String,
    val action: NavigationAction?,
    val showEvent: AnalyticsListener.ViewEvent,
    val style: String
) : ListItem {

    override val viewType: Int
        get() = uuid.hashCode()

    override fun getStatus(): ViewType
        = if (style == "CardDefault") ViewType.LARGE_CAROUSEL else ViewType.CAROUSEL

    fun isEmptyTitleAndLabel(): Boolean {
        // True only when the label has no parts and the title is blank, e.g. a null label with the
        // title " ".
        return (label?.labelParts.isNullOrEmpty() && title.isBlank())
    }

    // The paging flow is left out of equality and hashing.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CarouselViewHolderData

        if (title != other.title) return false
        if (label != other.label) return false
        if (uuid != other.uuid) return false
        if (action != other.action) return false
        if (showEvent != other.showEvent) return false
        if (style != other.style) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the same six fields that equals compares, so equal rows always hash alike; a null
        // label or action adds 0.
        var result = title.hashCode()
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + uuid.hashCode()
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + showEvent.hashCode()
        result = 31 * result + style.hashCode()
        return result
    }
}
