/*
 * Rebuilds a row of image views on each bind, one per sport, using the sport title as the
 * accessibility text.
 */
package app.sporticons

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.browsing.carousel.SportIconsViewHolderData
import app.image.loadImage
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import com.thirdpresence.ruutu.R

/** A row of sport icons, each described by its title. */
class SportIconsViewHolder(parent: ViewGroup) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sport_icons, parent, false)) {
    private val icons: LinearLayout = itemView.findViewById(R.id.sport_icons)

    override fun bind(data: ListItem) {
        // Items of any other type leave the row as it was.
        val item = data as? SportIconsViewHolderData ?: return
        // Clearing first keeps a reused holder from stacking the previous item's icons in front of
        // the new ones.
        icons.removeAllViews()
        item.data.forEach { sport ->
            icons.addView(ImageView(itemView.context).apply {
                contentDescription = sport.title
                loadImage(sport.imageUrl)
            })
        }
    }
}
