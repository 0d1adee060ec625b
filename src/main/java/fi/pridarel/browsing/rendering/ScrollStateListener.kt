package fi.pridarel.browsing.rendering

import androidx.recyclerview.widget.RecyclerView

/**
 * To be used with OrientationAwareRecyclerView to have a shared private scrolling boolean
 *
 * Stops child events when this RV is scrolling
 */
class ScrollStateListener internal constructor(
    private val view: OrientationAwareRecyclerView
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Dragging and settling both count as scrolling, and only the idle state clears the flag.
        OrientationAwareRecyclerView.setScrolling(view, newState != RecyclerView.SCROLL_STATE_IDLE)
    }
}
