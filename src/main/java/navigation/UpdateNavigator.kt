package navigation

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** Dialogs that stop the user from going on. */
object UpdateNavigator {
    /** Shown while playback is blocked (e.g. too many devices playing); the message is set when it shows. */
    fun createPlaybackBlockedDialog(activity: Activity): AlertDialog =
        AlertDialog.Builder(activity).setCancelable(false).setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }.create()
}
