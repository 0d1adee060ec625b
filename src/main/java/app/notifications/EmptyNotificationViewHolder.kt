/*
 * A fixed row inflated from its layout; its content never depends on the bound item.
 */
package app.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import com.thirdpresence.ruutu.R

/** The "no notifications" row. */
class EmptyNotificationViewHolder(parent: ViewGroup) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.notifications_empty, parent, false)) {
    /**
     * Any item passed in is ignored.
     */
    override fun bind(data: ListItem) = Unit
}
