/*
 * Holds what one promo card needs to render and respond: text, optional buttons, images keyed by
 * ImageKey, sticker and preview video URLs, an optional navigation action, and the analytics
 * events for showing and clicking it.
 */
package app.browsing.carousel

import fk.ImageKey
import analytics2.AnalyticsListener
import app.browsing2.ViewType
import app.ui.viewholder.ListItem
import fi.pridarel.browsing.componentapi.domain.CapiV2Button

data class PromoData(
    val id: String,
    val description: String,
    val buttons: List<CapiV2Button>?,
    val images: Map<ImageKey, String>?,
    val stickerUrl: String?,
    val action: NavigationAction?,
    val showEvent: AnalyticsListener.ViewEvent,
    val clickEvent: AnalyticsListener.ClickEvent,
    val previewVideoUrl: String?
) : ListItem {
    /**
     * The view type is the hash of id, so each distinct promo id usually maps to its own type.
     */
    override val viewType: Int get() {
        return id.hashCode()
    }

    override fun getStatus(): ViewType {
        return ViewType.PROMO
    }

    override fun toString(): String {
        return "PromoViewHolderData(id=$id, description=$description, buttons=$buttons, images=$images" +
            ", stickerUrl=$stickerUrl, action=$action, showEvent=$showEvent, clickEvent=$clickEvent" +
            ", previewVideoUrl=$previewVideoUrl)"
    }
}
