/*
 * Inflates the loading_item layout for a list row and, on each bind, sets the row's indicator
 * spinning with the rotate_buffering animation.
 */
package loading

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import app.ui.viewholder.ItemViewHolder
import app.ui.viewholder.ListItem
import com.thirdpresence.ruutu.R

/** A row with the rotating loading indicator. */
class LoadingViewHolder(parent: ViewGroup) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.loading_item, parent, false)) {
    /**
     * The item's data is not read; every bind restarts the rotation on the same indicator view.
     */
    override fun bind(data: ListItem) {
        itemView.findViewById<ImageView>(R.id.loading_indicator)
            .startAnimation(AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_buffering))
    }
}
