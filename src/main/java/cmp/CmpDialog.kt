package cmp

import android.app.Activity
import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import com.thirdpresence.ruutu.R
import config.ConfigStore
import fi.pridarel.core.cmp.CmpConsentConfig

/**
 * The consent step of the launch: the privacy notice with accept and decline. Declining closes the app when
 * asked to, cancelling only calls back. Once accepted for a privacy manager, later launches go on at once.
 */
object CmpDialog {
    fun create(
        context: Context,
        config: CmpConsentConfig,
        configStore: ConfigStore,
        shouldCloseAppIfDeclined: Boolean,
        onContinue: () -> Unit,
        onCancel: () -> Unit,
    ): Dialog {
        val accepted = context.getSharedPreferences("cmp_dialog", Context.MODE_PRIVATE)
        if (accepted.getBoolean(config.pmId, false)) return object : AppCompatDialog(context) {
            override fun show() = onContinue()
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.cmp_dialog_title)
            .setMessage(R.string.cmp_dialog_message)
            .setPositiveButton(R.string.cmp_dialog_accept) { _, _ ->
                accepted.edit().putBoolean(config.pmId, true).apply()
                onContinue()
            }
            .setNegativeButton(R.string.cmp_dialog_decline) { _, _ ->
                if (shouldCloseAppIfDeclined) (context as Activity).finishAffinity() else onContinue()
            }
            .setOnCancelListener { onCancel() }
            .create()
    }
}
