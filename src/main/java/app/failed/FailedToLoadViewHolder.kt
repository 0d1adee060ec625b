/*
 * Inflates the failed-to-load row into its parent. Binding ignores the item and wires the retry
 * button to the click listener's refresh.
 */
package app.failed

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import com.thirdpresence.ruutu.R
import listeners.ClickListener

/** An error row whose button asks the page to load again. */
class FailedToLoadViewHolder(parent: ViewGroup, private val clickListener: ClickListener) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.failed_to_load, parent, false)) {
    override fun bind(data: ListItem) {
        // Each bind replaces the listener on a recycled view.
        itemView.findViewById<android.view.View>(R.id.retry).setOnClickListener { clickListener.refresh() }
    }
}
