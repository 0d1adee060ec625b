package app.viewdata

import app.browsing2.ViewType
import app.ui.viewholder.ListItem

/** One in-app message; [deeplink] is opened when the card is tapped. */
data class NotificationCardViewHolderData(
    val title: String,
    val subtitle: String,
    val body: String,
    val timestamp: String,
    val deeplink: String?,
) : ListItem {
    override val viewType: Int get() = hashCode()
    override fun getStatus(): ViewType = ViewType.NOTIFICATION_CARD
}
