/*
 * Turns on in-app purchase logging and picks one of two paths. If the manifest metadata declares a
 * Play Billing client with major version 2 or higher and the IapLoggingLib2 flag is on, it
 * initializes BillingLogger with the app context; otherwise it flushes BillingEvents. Each method
 * first asks CrashGuard whether this object is marked as crashing and returns early if so, and it
 * hands any throwable it catches to CrashGuard instead of letting it reach the caller.
 */
package billing

import android.content.pm.PackageManager
import k5.DefaultAdLogger
import fensatix.CrashGuard
import v4.AppContext
import java.util.concurrent.atomic.AtomicBoolean

object BillingAutoLogger {

    /**
     * Gate for logBillingInfo: nothing is logged until enable has set it, and nothing in this
     * object clears it again.
     */
    private val enabled = AtomicBoolean(false)

    @JvmStatic
    fun enable() {
        if (CrashGuard.isObjectCrashing(BillingAutoLogger::class.java)) {
            return
        }
        try {
            enabled.set(true)
            logBillingInfo()
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, BillingAutoLogger::class.java)
        }
    }

    @JvmStatic
    fun logBillingInfo() {
        if (CrashGuard.isObjectCrashing(BillingAutoLogger::class.java)) {
            return
        }
        try {
            // Calls made before enable() fall through without logging anything.
            if (enabled.get()) {
                if (isBillingLibraryV2() && DefaultAdLogger.isEnabled(DefaultAdLogger.LoggingFlag.IapLoggingLib2)) {
                    BillingLogger.initialize(AppContext.get())
                } else {
                    BillingEvents.flush()
                }
            }
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, BillingAutoLogger::class.java)
        }
    }

    private fun isBillingLibraryV2(): Boolean {
        if (CrashGuard.isObjectCrashing(this)) {
            return false
        }
        try {
            val context = AppContext.get()
            val packageInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            if (packageInfo != null) {
                val version = packageInfo.metaData.getString("com.google.android.play.billingclient.version")
                    ?: return false
                // Only the major part is compared: "4.0.1" splits into "4", "0" and "1", giving 4,
                // which passes, while "1.2" gives 1 and fails. A non-numeric major part throws
                // NumberFormatException, which is caught below and yields false.
                return version.split(".", limit = 3)[0].toInt() >= 2
            }
        } catch (e: Exception) {
            // Missing metadata or an unparsable version counts as an older billing library
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, this)
        }
        return false
    }

}
