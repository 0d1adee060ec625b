package app.viewdata

import app.browsing2.ViewType
import app.ui.viewholder.ListItem
import fk.ImageKey

/** A followed series; [linkSeriesId] is null when the series could not be fetched. */
data class ContentPreferenceRowViewHolderData(
    val title: String,
    val images: Map<ImageKey, String>,
    val preferenceKey: String,
    val linkSeriesId: Int?,
) : ListItem {
    override val viewType: Int get() = hashCode()
    override fun getStatus(): ViewType = ViewType.CONTENT_PREFERENCE
}
