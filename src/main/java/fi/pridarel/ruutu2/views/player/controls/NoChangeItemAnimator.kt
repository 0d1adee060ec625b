/*
 * A RecyclerView item animator that reuses the existing view holder for changed items, so a change
 * animates in place rather than cross-fading between two holders.
 */
package fi.pridarel.ruutu2.views.player.controls

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

class NoChangeItemAnimator : DefaultItemAnimator() {
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
        return true
    }
}
