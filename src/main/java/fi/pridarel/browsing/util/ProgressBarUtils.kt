/*
 * Fills a progress bar from a timebar's percentage. When there is no timebar, or its position is
 * zero or null, the bar is reset to zero and given the chosen hidden visibility.
 */
package fi.pridarel.browsing.util

import android.view.View
import android.widget.ProgressBar
import fi.pridarel.browsing.componentapi.domain.Timebar

fun ProgressBar.updateTimebar(timebar: Timebar?, hiddenVisibility: Int = View.GONE) {
    if (timebar?.position != 0 && timebar?.position != null) {
        progress = timebar.progressPct()
        max = 100
        visibility = View.VISIBLE
    } else {
        progress = 0
        visibility = hiddenVisibility
    }
}
