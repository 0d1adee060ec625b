/*
 * Inflates the notifications-off alert row into the given parent. The row's content is fixed, so
 * binding ignores the item and only wires the settings button to the actions handler.
 */
package alertmessage

import actions.AlertMessageActions
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import com.thirdpresence.ruutu.R

/** Tells that notifications are off; its button opens the system notification settings. */
class AlertMessageViewHolder(parent: ViewGroup, private val actions: AlertMessageActions?) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.notifications_alert, parent, false)) {
    override fun bind(data: ListItem) {
        // With null actions the button still takes clicks but does nothing.
        itemView.findViewById<View>(R.id.open_settings).setOnClickListener { actions?.openSystemNotificationSettings() }
    }
}
