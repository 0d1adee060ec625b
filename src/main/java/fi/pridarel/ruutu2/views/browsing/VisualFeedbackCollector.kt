/*
 * Shows feedback events from the browsing view model, as a dialog through the fragment manager or
 * as a long toast for plain messages.
 */
package fi.pridarel.ruutu2.views.browsing

import android.widget.Toast
import dialogs.showFeedbackDialog
import feedback.Feedback
import kotlinx.coroutines.flow.collectLatest

internal suspend inline fun VisualFeedbackCollector(rActivity: RuutuActivity) {
    // collectLatest drops work for an earlier event when a newer one arrives; the loop runs until
    // the caller's coroutine is cancelled.
    rActivity
        .browsingViewModel
        .feedbackEvents
        .collectLatest { event ->
            when (event) {
                is Feedback.Dialog -> {
                    showFeedbackDialog(
                        manager = rActivity.supportFragmentManager,
                        feedback = event
                    )
                }
                is Feedback.Message -> {
                    Toast
                        .makeText(
                            rActivity,
                            event.message,
                            Toast.LENGTH_LONG
                        )
                        .show()
                }
            }
        }
}
