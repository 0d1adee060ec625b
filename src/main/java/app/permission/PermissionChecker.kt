package app.permission

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Checks a runtime permission of [activity]; a denied one tells whether a rationale is due.
 */
class PermissionChecker(private val activity: FragmentActivity) {

    fun checkPermission(permission: String): PermissionResult =
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            PermissionResult.Granted
        } else {
            PermissionResult.Denied(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
        }
}
