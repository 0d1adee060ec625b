/*
 * Wraps a paged stream of list items under a uuid so that a whole promo carousel fills one list
 * row.
 */
package app.browsing.carousel

import app.browsing2.ViewType
import app.ui.viewholder.ListItem
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow

data class PromoCarouselData(val uuid: String, val data: Flow<PagingData<ListItem>>) : ListItem {
    /**
     * Each uuid's hash becomes the view type, so carousels with different uuids normally get
     * different types.
     */
    override val viewType: Int get() {
        return uuid.hashCode()
    }

    override fun getStatus(): ViewType {
        return ViewType.PROMO_CAROUSEL
    }

    override fun toString(): String {
        return "PromoCarouselViewHolderData(uuid=$uuid, data=$data)"
    }
}
