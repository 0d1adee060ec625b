package fi.pridarel.ruutu2.views.notifications

import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat

/**
 * Returns whether notifications are enabled. This accounts for
 * the general notification switch and notification channel specific notification
 * settings.
 */
fun areNotificationsEnabled(notificationManager: NotificationManagerCompat): Boolean {
    // When the app-wide switch is off, this is false whatever the channel settings.
    if (notificationManager.areNotificationsEnabled()) {
        // Below API 26 there are no channels, so the global switch alone decides.
        if (Build.VERSION.SDK_INT >= 26) {
            // Only this one channel is checked; the importance of other channels is ignored.
            val channel = notificationManager.notificationChannels.find {
                it.id == "Ilmoitukset"
            }
            // A channel that does not exist yet does not block notifications.
            if (channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE) {
                return true
            }
        } else {
            return true
        }
    }
    return false
}
