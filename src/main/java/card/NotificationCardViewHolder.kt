/*
 * Binds a card's four texts and makes the whole card open its deep link through the card actions
 * when tapped.
 */
package card

import actions.CardActions
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import app.viewdata.NotificationCardViewHolderData
import com.thirdpresence.ruutu.R

/** One in-app message; a tap opens its deep link. */
class NotificationCardViewHolder(parent: ViewGroup, private val actions: CardActions?) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.notification_card, parent, false)) {
    override fun bind(data: ListItem) {
        // Other item types leave the card's old texts and click listener in place.
        val item = data as? NotificationCardViewHolderData ?: return
        itemView.findViewById<TextView>(R.id.title).text = item.title
        itemView.findViewById<TextView>(R.id.subtitle).text = item.subtitle
        itemView.findViewById<TextView>(R.id.body).text = item.body
        itemView.findViewById<TextView>(R.id.timestamp).text = item.timestamp
        // Replaced on each bind so a reused card opens the current item's link; with null actions
        // a tap does nothing.
        itemView.setOnClickListener { actions?.openUrl(item.deeplink) }
    }
}
