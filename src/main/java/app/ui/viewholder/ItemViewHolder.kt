/*
 * Base list-row holder: subclasses render a ListItem in bind and may override the empty attach,
 * detach and recycle hooks.
 */
package app.ui.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(data: ListItem)
    open fun onViewRecycled() {}
    open fun onViewDetached() {}
    open fun onViewAttached() {}
}
