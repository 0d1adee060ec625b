/*
 * Runs navigatorCollector whenever the activity is resumed, cancelling it when the activity leaves
 * RESUMED.
 */
package fi.pridarel.ruutu2.views.browsing

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend inline fun ResumedNavigatorCoroutine(rActivity: RuutuActivity) {
    rActivity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        rActivity.navigatorCollector()
    }
}
