package globalreference

import actions.PreferenceActions
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import app.viewdata.GlobalPreferenceRowViewHolderData
import com.thirdpresence.ruutu.R

/** A general notification topic with a switch that turns it on or off. */
class GlobalReferenceViewHolder(parent: ViewGroup, private val actions: PreferenceActions?) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.preference_global_row, parent, false)) {
    override fun bind(data: ListItem) {
        val item = data as? GlobalPreferenceRowViewHolderData ?: return
        itemView.findViewById<TextView>(R.id.title).text = item.title
        itemView.findViewById<TextView>(R.id.description).text = item.description
        val switch = itemView.findViewById<SwitchCompat>(R.id.preference_switch)
        // The listener is cleared first so setting the bound state reports no change.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = item.active
        switch.setOnCheckedChangeListener { _, checked -> actions?.onPreferenceChanged(item.preferenceKey, checked) }
    }
}
