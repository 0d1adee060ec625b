/*
 * Insets callback that sets a view's top padding to exactly the system window top inset, ignoring
 * the recorded initial padding.
 */
package fi.pridarel.ruutu2.views.browsing

import Pa.ViewInsetsInfo
import android.view.View
import android.view.WindowInsets

object TopInsetPadding : (View, WindowInsets, ViewInsetsInfo) -> Unit {
    override fun invoke(v: View, insets: WindowInsets, initialPadding: ViewInsetsInfo) {
        v.setPadding(v.paddingLeft, insets.getSystemWindowInsetTop(), v.paddingRight, v.paddingBottom)
    }
}
