package actions

/** Handler of the "notifications are off" alert row. */
interface AlertMessageActions {
    fun openSystemNotificationSettings()
}
