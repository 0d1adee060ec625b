package app.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.thirdpresence.ruutu.R

/** Asks to send crash reports; without [positiveButton] the dialog only informs and closes. */
fun createConfirmDialog(context: Context, positiveButton: Boolean, action: () -> Unit): AlertDialog {
    val builder = AlertDialog.Builder(context)
            .setTitle(R.string.settings_allow_crash_reports_title)
            .setMessage(R.string.crash_reports_dialog_message)
            .setNegativeButton(R.string.close_dialog, null)
    if (positiveButton) builder.setPositiveButton(R.string.crash_reports_dialog_send) { _, _ -> action() }
    return builder.create()
}
