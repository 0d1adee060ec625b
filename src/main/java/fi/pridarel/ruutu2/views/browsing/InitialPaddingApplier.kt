/*
 * Insets callback that shifts a view below the system bars by raising only its top padding; the
 * other sides keep their current values.
 */
package fi.pridarel.ruutu2.views.browsing

import Pa.ViewInsetsInfo
import android.view.View
import android.view.WindowInsets

object InitialPaddingApplier : (View, WindowInsets, ViewInsetsInfo) -> Unit {
    override fun invoke(v: View, insets: WindowInsets, initialPadding: ViewInsetsInfo) {
        // Adds to the initial top rather than the current one; e.g. initial top 8 and inset 24
        // give top padding 32.
        val topPadding = initialPadding.top + insets.getSystemWindowInsetTop()
        v.setPadding(v.paddingLeft, topPadding, v.paddingRight, v.paddingBottom)
    }
}
