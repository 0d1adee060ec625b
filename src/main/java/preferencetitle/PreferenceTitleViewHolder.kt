/*
 * Inflates the preference group title layout into a list row and writes the bound item's title
 * into that row's title text view.
 */
package preferencetitle

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import app.viewdata.PreferenceGroupTitleViewHolderData
import com.thirdpresence.ruutu.R

/** The title of a group of preference rows. */
class PreferenceTitleViewHolder(parent: ViewGroup) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.preference_group_title, parent, false)) {
    override fun bind(data: ListItem) {
        // Items of any other type return early, so a recycled row keeps whatever title it showed
        // before.
        val item = data as? PreferenceGroupTitleViewHolderData ?: return
        itemView.findViewById<TextView>(R.id.title).text = item.title
    }
}
