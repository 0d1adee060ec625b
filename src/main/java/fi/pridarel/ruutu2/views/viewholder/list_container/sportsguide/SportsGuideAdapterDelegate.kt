/*
 * Supplies a SportsGuideItemViewHolder for every row of a day's program list, passing on the
 * shared click listener; the inflater and viewType are not used.
 */
package fi.pridarel.ruutu2.views.viewholder.list_container.sportsguide

import app.browsing2.ViewHolderAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import listeners.ClickListener
import app.ui.viewholder.ItemViewHolder

class SportsGuideAdapterDelegate(private val clickListener: ClickListener) : ViewHolderAdapter() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): ItemViewHolder {
        return SportsGuideItemViewHolder(parent, clickListener)
    }
}
