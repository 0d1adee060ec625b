/*
 * Computes a DiffUtil diff between two lists on the calling thread and sends the resulting insert,
 * remove, move and change notifications to the receiving adapter.
 */
package app.browsing2

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

fun <T> RecyclerView.Adapter<*>.dispatchDiff(
    oldList: List<T>,
    newList: List<T>,
    compare: (T, T) -> Boolean
) {
    val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            compare(oldList[oldItemPosition], newList[newItemPosition])

        // Contents are compared with equals. So a pair matched by the caller's compare but unequal
        // is reported as a change in place.
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]

        override fun getNewListSize(): Int = newList.size

        override fun getOldListSize(): Int = oldList.size
    })

    result.dispatchUpdatesTo(this)
}
