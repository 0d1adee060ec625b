package fi.pridarel.browsing.rendering

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

/**
 * Only respond to event streams that align with the LayoutManagers orientation (i.e. only LayoutManagers
 * that support horizontal scrolling return true for canScrollHorizontally)
 *
 * This RecyclerView needs to be used in combination with ScrollStateListener so that currently scrolling takes
 * precedence
 *
 */
class OrientationAwareRecyclerView: RecyclerView {

    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Registered at construction so the scrolling flag tracks this view's own scroll state.
        addOnScrollListener(ScrollStateListener(this))
    }

    private var downX: Float = 0f
    private var downY: Float = 0f
    private var scrolling: Boolean = false


    companion object {
        /**
         * Updates the scrolling state, called by ScrollStateListener
         */
        fun setScrolling(rv: OrientationAwareRecyclerView, scrolling: Boolean) {
            rv.scrolling = scrolling
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val lm = this.layoutManager
            ?: return super.onInterceptTouchEvent(e)

        return when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The down position is the origin for measuring drag direction on later moves.
                downX = e.x
                downY = e.y
                when (scrolling) {
                    true -> {
                        // While this view is already scrolling, the parent receives a copy of the
                        // down event rewritten as an up.
                        val cancel = MotionEvent.obtain(e).apply { action = MotionEvent.ACTION_UP }
                        val result = super.onInterceptTouchEvent(cancel)
                        cancel.recycle()
                        result
                    }
                    false -> super.onInterceptTouchEvent(e)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = kotlin.math.abs(e.x - downX)
                val dy = kotlin.math.abs(e.y - downY)
                // The larger displacement picks the axis. Ties, including no movement, count as
                // horizontal, so dx 10 and dy 4 checks horizontal scrolling.
                val intercept = when (dy > dx) {
                    true -> lm.canScrollVertically()
                    false -> lm.canScrollHorizontally()
                }
                when (intercept) {
                    true -> super.onInterceptTouchEvent(e)
                    // Returning false leaves the gesture with the child.
                    false -> false
                }
            }
            else -> super.onInterceptTouchEvent(e)
        }

    }
}
