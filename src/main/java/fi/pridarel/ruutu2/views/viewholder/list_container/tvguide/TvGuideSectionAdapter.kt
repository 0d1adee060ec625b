/*
 * Builds a TvGuideSectionViewHolder for every view type. All holders share the one click listener,
 * so program-row clicks reach the same navigation handler.
 */
package fi.pridarel.ruutu2.views.viewholder.list_container.tvguide

import app.browsing2.ViewHolderAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import listeners.ClickListener
import app.ui.viewholder.ItemViewHolder

class TvGuideSectionAdapter(
    private val clickListener: ClickListener,
) : ViewHolderAdapter() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): ItemViewHolder {
        return TvGuideSectionViewHolder(parent, clickListener)
    }
}
