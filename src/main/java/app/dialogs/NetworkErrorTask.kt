/*
 * Retry controller that asks the user through a dialog whether to retry after a network error. It
 * reports the answer on retryTrigger: true means retry and false means anything else.
 */
package app.dialogs

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.retry.RetryController
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.RuutuApplication
import androidx.appcompat.view.ContextThemeWrapper as d_2
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Task that shows a dialog when network error occurs.
 */
class NetworkErrorTask : RetryController() {

    override fun reload() {
        // Only one dialog at a time: while one is open, further reload calls are dropped.
        if (isRetrying) return

        // Flips to true only when the try-again button is pressed; any other dismissal leaves it
        // false.
        val dismissValue = AtomicBoolean(false)

        val activity = RuutuApplication.activityRef?.get()

        if (activity != null) {
            val dialogContext = d_2(activity, R.style.RuutuStyle_TitledAlertDialog);
            AlertDialog.Builder(dialogContext)
                    .setTitle(R.string.error_network_title)
                    .setMessage(R.string.error_network_content)
                    .setPositiveButton(R.string.error_network_try_again) { di, i -> markDismissed(dismissValue, di, i) }
                    .setNegativeButton(R.string.error_network_cancel, null)
                    .setOnDismissListener { onErrorDialogDismissed(this, dismissValue, it) }
                    .show()
            isRetrying = true
        } else {
            // With no current activity, no dialog can be shown, so false is emitted at once, as if
            // the user had cancelled.
            retryTrigger.onNext(dismissValue.get())
            isRetrying = false
        }
    }

    companion object {
        private fun markDismissed(dismissValue: AtomicBoolean, di: DialogInterface, i: Int) {
            dismissValue.set(true)
        }

        private fun onErrorDialogDismissed(task: NetworkErrorTask, dismissValue: AtomicBoolean, di: DialogInterface) {
            task.retryTrigger.onNext(dismissValue.get())
            task.isRetrying = false
        }
    }
}
