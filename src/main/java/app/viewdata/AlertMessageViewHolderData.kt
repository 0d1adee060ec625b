package app.viewdata

import app.browsing2.ViewType
import app.ui.viewholder.ListItem

/** The alert telling that notifications are off in the system settings. */
class AlertMessageViewHolderData : ListItem {
    override val viewType: Int get() = ViewType.ALERT_MESSAGE.type
    override fun getStatus(): ViewType = ViewType.ALERT_MESSAGE
    override fun equals(other: Any?): Boolean = other is AlertMessageViewHolderData
    override fun hashCode(): Int = viewType
}
