/*
 * Lets the service get its foreground notification, its id and default artwork, and refresh the
 * notification with each snapshot.
 */
package fi.pridarel.googlecast.service

import android.app.Notification
import android.graphics.Bitmap

interface NotificationHelper {
    val defaultBitmap: Bitmap
    val notificationId: Int

    fun createNotification(): Notification
    fun update(isStarted: Boolean, state: PlaybackSnapshot)
}
