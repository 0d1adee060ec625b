/*
 * Base paging adapter that diffs pages of ListItem and leaves view-holder creation to subclasses.
 * Paging supplies items through getItem, and the view type comes from each item's status.
 * Subclasses build a holder per view type in createViewHolder. Recycled holders are told to detach
 * before the framework recycles them. Inflation, binding and recycling are each timed in
 * wall-clock milliseconds and logged.
 */
package app.browsing2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import logging.Log2

abstract class PagingViewAdapter : PagingDataAdapter<ListItem, ItemViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ListItem>() {
            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return oldItem.equals(newItem)
            }

            /**
             * Items with the same [ListItem.viewType] count as the same item.
             */
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                // Identity is only the view type, so two different items of the same type are
                // matched. A change between them then appears as an update in place rather than a
                // remove plus insert.
                return oldItem.viewType == newItem.viewType
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The type returned here comes from getStatus().type, not from viewType, which is what the
        // diff callback compares.
        val viewData = getItem(position) as ListItem
        return viewData.getStatus().type
    }

    abstract fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val start = System.currentTimeMillis()
        val item = getItem(position)
        // Binding needs a non-null item, but paging returns null for placeholder positions, which
        // would throw at this point.
        holder.bind(item!!)
        val useTime = System.currentTimeMillis() - start
        Log2.instance.info("Binded ${holder.javaClass.name} in ${useTime} ms")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val start = System.currentTimeMillis()
        // Only the subclass's createViewHolder is timed, not obtaining the inflater.
        val viewHolder = createViewHolder(inflater, parent, viewType)
        val useTime = System.currentTimeMillis() - start
        Log2.instance.info("Inflated ${viewHolder.javaClass.name} in ${useTime} ms")

        return viewHolder
    }

    override fun onViewRecycled(holder: ItemViewHolder) {
        val start = System.currentTimeMillis()
        // The holder detaches its view state before super.onViewRecycled runs.
        holder.onViewDetached()
        val useTime = System.currentTimeMillis() - start
        Log2.instance.info("Recycling ${holder.javaClass.name} in ${useTime} ms")

        super.onViewRecycled(holder)
    }
}
