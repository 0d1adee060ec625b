/*
 * Reads the installed app's version code as a Long, and falls back to Long.MAX_VALUE if the
 * package lookup fails.
 */
package app.backend

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import logging.Log2

fun getVersionCode(context: Context): Long {
    return try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        PackageInfoCompat.getLongVersionCode(packageInfo)
    } catch (e: PackageManager.NameNotFoundException) {
        Log2.e("Couldn't get version")
        // The failed lookup is logged, and the fallback compares as greater than or equal to any
        // real version code.
        Long.MAX_VALUE
    }
}
