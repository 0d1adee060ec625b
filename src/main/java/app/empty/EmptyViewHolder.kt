package app.empty

import android.view.View
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem

/** Shows nothing: the holder for items that have no view. */
class EmptyViewHolder(view: View) : ItemViewHolder(view) {
    override fun bind(data: ListItem) {}
}
