/*
 * Shows a spinning loading indicator as a list row while paging loads, and sizes the row by the
 * direction value it receives.
 */
package fi.pridarel.ruutu2.views.capi.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import com.thirdpresence.ruutu.R

class LoadingViewHolder(parent: ViewGroup, direction: Int) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.loading_item, parent, false)
    ) {
    private val indicator: ImageView = itemView.findViewById(R.id.loading_indicator)

    init {
        // Direction 1 makes the row fill the parent's width and wrap its height; any other value
        // wraps the width and fills the height.
        val lp = itemView.layoutParams as ViewGroup.LayoutParams
        if (direction == 1) {
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT
        } else {
            lp.width = FrameLayout.LayoutParams.WRAP_CONTENT
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT
        }
        // Assigning layoutParams back makes the view apply the changed size.
        itemView.layoutParams = lp
    }
    fun bindLoadState(loadState: LoadState) {
        // Only LoadState.Loading shows the indicator, restarting the rotate animation on each
        // bind. NotLoading and Error hide it and clear the animation.
        if (loadState is LoadState.Loading) {
            indicator.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(itemView.context, R.anim.rotate_buffering)
            indicator.startAnimation(animation)
        } else {
            indicator.visibility = View.GONE
            indicator.clearAnimation()
        }
    }
}
