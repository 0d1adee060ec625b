/*
 * The outcome of a permission check: granted, or denied with a rationale flag.
 */
package app.permission

sealed class PermissionResult {
    object Granted : PermissionResult()

    data class Denied(val shouldShowRationale: Boolean) : PermissionResult()
}
