package fi.pridarel.browsing.util

import android.view.View
import android.view.WindowInsets

/**
 * f gets the padding from call time on every insets dispatch, so it can set padding to initial
 * plus insets without adding up across dispatches.
 */
fun View.doOnApplyWindowInsets(f: (View, WindowInsets, InitialPadding) -> Unit) {
    // Create a snapshot of the view's padding state
    val initialPadding = getInitialPadding(this)

    // Set an actual OnApplyWindowInsetsListener which proxies to the given lambda, also passing
    // in the original padding state
    setOnApplyWindowInsetsListener { v, insets ->
        f(v, insets, initialPadding)
        // Always return the insets, so that children can also use them
        insets
    }

    // request some insets
    requestInsetsWhenAttached()
}

private fun getInitialPadding(view: View) = InitialPadding(
    view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom
)

fun View.requestInsetsWhenAttached() {
    if (isAttachedToWindow) {
        // We're already attached, just request as normal
        requestApplyInsets()
    } else {
        // We're not attached to the hierarchy, add a listener to
        // request when we are
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removed first so the request runs only on the first attach, not on later
                // reattachments.
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}
