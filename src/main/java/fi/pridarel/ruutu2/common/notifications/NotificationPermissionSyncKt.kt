/*
 * Compares the stored notification-permission flag with whether the system currently allows
 * notifications. It stores the current value and logs an analytics event when the value is new or
 * has changed.
 */
package fi.pridarel.ruutu2.common.notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.ParamKey
import app.consent.PreferenceFlagsHolder
import fi.pridarel.ruutu2.views.notifications.areNotificationsEnabled

fun syncNotificationPermission(context: Context) {
    val flags = PreferenceFlagsHolder
    val permitted = flags.getTntNotificationsAllowed(context)
    val areNotificationsEnabled = areNotificationsEnabled(
        NotificationManagerCompat.from(context)
    )
    // On first run there is no stored flag, so the current value is stored. A decline is logged
    // with previous status "none" only when notifications are off; an enabled first state logs
    // nothing.
    if (permitted == null) {
        flags.setTntNotificationsAllowed(context, areNotificationsEnabled)
        if (!areNotificationsEnabled) {
            Analytics.logEventWithPayload(
                AnalyticsEvent.NOTIFICATIONS_DECLINE,
                mapOf(ParamKey.PREVIOUS_NOTIFICATION_STATUS to "none")
            )
        }
    } else if (areNotificationsEnabled != permitted) {
        // A change overwrites the flag and logs the new choice with the opposite previous status.
        // For example, stored false and now enabled logs NOTIFICATIONS_ACCEPT with "declined".
        // Equal values do nothing.
        flags.setTntNotificationsAllowed(context, areNotificationsEnabled)
        val event: AnalyticsEvent
        val previousStatus: String
        if (areNotificationsEnabled) {
            event = AnalyticsEvent.NOTIFICATIONS_ACCEPT
            previousStatus = "declined"
        } else {
            event = AnalyticsEvent.NOTIFICATIONS_DECLINE
            previousStatus = "accepted"
        }
        Analytics.logEventWithPayload(event, mapOf(ParamKey.PREVIOUS_NOTIFICATION_STATUS to previousStatus))
    }
}
