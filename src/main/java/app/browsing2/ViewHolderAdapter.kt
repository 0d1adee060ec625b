/*
 * Plain RecyclerView adapter that keeps its own item list and replaces it wholesale through
 * submitList. Each replacement diffs the old list against the new one to emit change
 * notifications. Subclasses create holders per view type, while binding, inflation and recycling
 * are timed and logged as in the paging adapter.
 */
package app.browsing2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import logging.Log2

abstract class ViewHolderAdapter : RecyclerView.Adapter<ItemViewHolder>() {

    private val items = mutableListOf<ListItem>()

    abstract fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder

    fun getItem(position: Int): ListItem = items[position]

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val start = System.currentTimeMillis()
        holder.bind(getItem(position))
        val useTime = System.currentTimeMillis() - start
        Log2.instance.info("Binded ${holder.javaClass.name} in ${useTime} ms")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val start = System.currentTimeMillis()
        val viewHolder = createViewHolder(inflater, parent, viewType)
        val useTime = System.currentTimeMillis() - start
        Log2.instance.info("Inflated ${viewHolder.javaClass.name} in ${useTime} ms")

        return viewHolder
    }

    override fun onViewRecycled(holder: ItemViewHolder) {
        val start = System.currentTimeMillis()
        holder.onViewDetached()
        val useTime = System.currentTimeMillis() - start
        Log2.instance.info("Recycling ${holder.javaClass.name} in ${useTime} ms")

        super.onViewRecycled(holder)
    }

    fun submitList(newItemsList: List<ListItem>) {
        // oldList is the same mutable list as items, not a copy. The diff therefore has to finish
        // before clear and addAll below mutate it.
        val oldList = items
        // Items whose viewType matches count as the same item, and their contents are then
        // compared with equals.
        dispatchDiff(oldList, newItemsList) { old, new ->
            old.viewType == new.viewType
        }

        items.clear()
        items.addAll(newItemsList)
    }

    override fun getItemCount(): Int = items.size

    /**
     * View type comes from getStatus().type, while diff identity in submitList uses viewType.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).getStatus().type
}
