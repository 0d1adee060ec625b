/*
 * Slides an AppBarLayout up out of view when nested vertical scrolling consumes positive dy, and
 * back to its resting position when it consumes negative dy. onLayoutChild measures the slide
 * distance and resolves the durations and interpolators from the theme, so it must run before hide
 * or show can animate properly. onNestedScroll then routes each scroll step to hide or show. The
 * shared two-value state gates both calls, so a run of steps in one direction starts one animation
 * and notifies listeners once.
 */
package fi.pridarel.ruutu2.views.widgets

import com.google.android.material.motion.MotionUtils as i_2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout

import com.google.android.material.animation.AnimationUtils as a_2

import java.util.LinkedHashSet

/**
 * Helper class for hiding views when scrolling oriented in the vertical direction.
 */
class HideOnScrollBehavior(
    context: Context, attrs: AttributeSet? = null
) : CoordinatorLayout.Behavior<AppBarLayout>(context, attrs) {
    companion object {
        private const val SHOW_DURATION_ATTR = 2130969508
        private const val HIDE_DURATION_ATTR = 2130969514
        private const val INTERPOLATOR_ATTR = 2130969524
    }


    /**
     * STATE_SCROLLED_DOWN is the state set by show (translation 0), and STATE_SCROLLED_UP is the
     * state set by hide (slid off the top).
     */
    enum class ScrollState {
        STATE_SCROLLED_DOWN,
        STATE_SCROLLED_UP
    }

    interface OnScrollStateListener {
        fun onScrollStateChanged(view: View, scrollState: ScrollState)
    }

    private var showDuration = 0
    private var hideDuration = 0
    private var showInterpolator: TimeInterpolator? = null
    private var hideInterpolator: TimeInterpolator? = null
    /**
     * Distance hide slides the view, refreshed on every layout. It is 0 until the first layout.
     */
    private var childHeight = 0
    private var offset = 0
    /**
     * The animation in flight, if any. It is cleared when it ends, and show or hide cancel it
     * before starting another.
     */
    private var currentAnimator: ViewPropertyAnimator? = null
    /**
     * An insertion-ordered set, so listeners are notified in the order they were added, and one
     * added twice is called once.
     */
    private val listeners: MutableSet<OnScrollStateListener> = LinkedHashSet()
    /**
     * Starts as shown, so the view is assumed to sit at translation 0 and an initial show is a
     * no-op.
     */
    private var state = ScrollState.STATE_SCROLLED_DOWN

    private fun animateTranslation(
        view: AppBarLayout, targetY: Int, duration: Long, interpolator: TimeInterpolator?
    ) {
        // translationY animates from the current value, so a slide replacing a cancelled one
        // continues from where that one stopped.
        currentAnimator = view.animate().translationY(targetY.toFloat())
            .setInterpolator(interpolator).setDuration(duration).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    this@HideOnScrollBehavior.currentAnimator = null
                }
            })
    }

    /**
     * State is stored before notifying, so listeners reading isScrolledDown or isScrolledUp see
     * the new value.
     */
    private fun updateState(child: AppBarLayout, state: ScrollState) {
        this.state = state
        for (listener in listeners) {
            listener.onScrollStateChanged(child, this.state)
        }
    }

    val isScrolledDown: Boolean
        get() = state == ScrollState.STATE_SCROLLED_DOWN

    val isScrolledUp: Boolean
        get() = state == ScrollState.STATE_SCROLLED_UP

    override fun onLayoutChild(
        parent: CoordinatorLayout, child: AppBarLayout, layoutDirection: Int
    ): Boolean {
        val params = child.layoutParams as ViewGroup.MarginLayoutParams
        // Example: a measured height of 56 px plus a bottom margin of 8 px gives childHeight 64,
        // so hide targets -(64 + offset).
        childHeight = child.measuredHeight + params.bottomMargin
        // Theme lookups fall back to 225 ms for show and 175 ms for hide.
        showDuration = i_2.resolveThemeDuration(child.context, SHOW_DURATION_ATTR, 225)
        hideDuration = i_2.resolveThemeDuration(child.context, HIDE_DURATION_ATTR, 175)
        // Both interpolators read the same theme attribute and differ only in their fallback.
        showInterpolator = i_2.resolveThemeInterpolator(
            child.context, INTERPOLATOR_ATTR, a_2.LINEAR_OUT_SLOW_IN_INTERPOLATOR
        )
        hideInterpolator = i_2.resolveThemeInterpolator(
            child.context, INTERPOLATOR_ATTR, a_2.FAST_OUT_LINEAR_IN_INTERPOLATOR
        )
        return super.onLayoutChild(parent, child, layoutDirection)
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        // Every step calls in, and the state checks in hide and show make repeats in the same
        // direction no-ops. A zero dy changes nothing.
        if (dyConsumed > 0) {
            hide(child)
        } else if (dyConsumed < 0) {
            show(child)
        }
    }

    /**
     * Accepts only when the axes equal the vertical flag exactly, so a scroll that also reports
     * the horizontal axis is declined and triggers no onNestedScroll calls here.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        // Ensure we react to vertical scrolling
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL
    }

    /**
     * The animate flag chooses between a timed slide back to 0 and an immediate jump. Either way,
     * state and listeners update first.
     */
    fun show(child: AppBarLayout, animate: Boolean = true) {
        if (isScrolledDown) {
            return
        }
        // Cancel the running slide so the new one does not compete with it for the same property.
        if (currentAnimator != null) {
            currentAnimator!!.cancel()
            child.clearAnimation()
        }
        updateState(child, ScrollState.STATE_SCROLLED_DOWN)
        if (animate) {
            animateTranslation(child, 0, showDuration.toLong(), showInterpolator)
        } else {
            child.translationY = 0f
        }
    }

    fun hide(child: AppBarLayout, animate: Boolean = true) {
        if (isScrolledUp) {
            return
        }
        if (currentAnimator != null) {
            currentAnimator!!.cancel()
            child.clearAnimation()
        }
        updateState(child, ScrollState.STATE_SCROLLED_UP)
        // Places the view above its resting spot by its full height plus offset. With animate
        // false, it jumps there at once.
        val targetY = -(childHeight + offset)
        if (animate) {
            animateTranslation(child, targetY, hideDuration.toLong(), hideInterpolator)
        } else {
            child.translationY = targetY.toFloat()
        }
    }
}
