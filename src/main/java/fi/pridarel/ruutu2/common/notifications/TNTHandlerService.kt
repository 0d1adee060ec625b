/*
 * Receives push messages and token updates from Firebase Cloud Messaging and shows the messages as
 * grouped notifications. When the service is created it fetches the current registration token,
 * and onNewToken delivers later ones; both pass through handleToken to tntRepository. Each
 * incoming data message becomes a MessageEnvelope, is handed to tntRepository.handleMessage, and
 * is then shown by showNotification. Tapping the notification opens MainActivity on the message's
 * deeplink.
 */
package fi.pridarel.ruutu2.common.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.thirdpresence.ruutu.R
import dagger.hilt.android.AndroidEntryPoint
import fi.pridarel.notifications.domain.AndroidSpecificData
import fi.pridarel.notifications.domain.Message
import fi.pridarel.notifications.domain.MessageEnvelope
import fi.pridarel.notifications.domain.PlatformSpecificData
import fi.pridarel.ruutu2.views.browsing.MainActivity
import javax.inject.Inject
import logging.Log2

@AndroidEntryPoint
class TNTHandlerService : HiltMessagingService() {

    /**
     * Receives both the push credentials and every incoming envelope.
     */
    @Inject
    lateinit var tntRepository: DeviceRegistration

    /**
     * Counts this app's notifications still showing, including a summary posted earlier.
     */
    private fun hasActiveNotifications(notificationManager: NotificationManager) =
        notificationManager.activeNotifications.isNotEmpty()

    private fun showNotification(messageEnvelope: MessageEnvelope) {
        val myintent = Intent(this, MainActivity::class.java)
        myintent.action = Intent.ACTION_VIEW
        // Falls back to an empty string when the message, platform data, android data or deeplink
        // is null, so the intent always has data set.
        myintent.data = Uri.parse(messageEnvelope.message?.platform_specific?.android?.deeplink ?: "")
        myintent.putExtra("TNT_NOTIFICATION_CAMPAIGN_ID", messageEnvelope.campaign_id)
        // The envelope's hashCode is the request code, so each push gets its own PendingIntent
        // even when deeplinks match, since extras are ignored when PendingIntents are matched.
        val pendingIntent = PendingIntent.getActivity(this, messageEnvelope.hashCode(),
            myintent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Runs for every message on API 26 and later, before notify, so the channel id used by
        // both builders exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "Ilmoitukset",
                    "Tilatut ilmoitukset",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        // The custom layout carries title, subtitle and body. The builder also gets title and body
        // as plain text.
        val notificationView = RemoteViews(applicationContext.packageName, R.layout.notification_style_ruutu)
        notificationView.setTextViewText(R.id.notification_title, messageEnvelope.message?.title ?: "")
        notificationView.setTextViewText(R.id.notification_subtitle, messageEnvelope.message?.subtitle ?: "")
        notificationView.setTextViewText(R.id.notification_content, messageEnvelope.message?.body ?: "")

        val notification = NotificationCompat.Builder(this, "Ilmoitukset")
            .setSmallIcon(R.drawable.ic_ruutu_logo_notification)
            .setContentTitle(messageEnvelope.message?.title ?: "")
            .setContentText(messageEnvelope.message?.body ?: "")
            .setGroup("tnt-notifications")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(notificationView)
            .setShowWhen(true)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setSilent(true)

        // The summary is posted only when something is already showing. A first push alone gets no
        // summary; a second push posts its own notification plus the summary under fixed id
        // 684358688. Later pushes overwrite that summary with their title and body.
        if (hasActiveNotifications(notificationManager)) {
            // The notification id is the envelope's hashCode, so a push whose envelope has an
            // equal hashCode replaces the earlier entry instead of adding one.
            notificationManager.notify(messageEnvelope.hashCode(), notification.build())

            val groupNotificationContentText = messageEnvelope.message?.body ?: ""

            // Summary notification for the grouped notifications
            val groupNotification = NotificationCompat.Builder(this, "Ilmoitukset")
                .setSmallIcon(R.drawable.ic_ruutu_logo_notification)
                .setContentTitle(messageEnvelope.message?.title ?: "")
                .setContentText(groupNotificationContentText)
                .setGroup("tnt-notifications")
                .setGroupSummary(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setStyle(NotificationCompat.InboxStyle())
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setShowWhen(false)
                .setContentIntent(pendingIntent)
                .setSilent(true)
            notificationManager.notify(684358688, groupNotification.build())
        } else {
            notificationManager.notify(messageEnvelope.hashCode(), notification.build())
        }
    }

    /**
     * The type is the token text before the first ':', or the whole token when it has none.
     */
    private fun handleToken(token: String) {
        Log2.debug("FIREBASE TOKEN updated")
        val type = token.substringBefore(':')
        tntRepository.setPushCredentials(token, type)
    }

    override fun onCreate() {
        super.onCreate()

        // The fetch is asynchronous and the listener runs later. A failed task or a null result
        // leaves the repository untouched.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log2.error(task.exception, "Fetching FCM registration token failed")
                return@addOnCompleteListener
            }
            Log2.info("FCM registration token fetching successful")
            val token = task.result
            if (token != null) {
                handleToken(token)
            }
        }


    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log2.debug("remotemessage data: ${remoteMessage.data}")
        Log2.warn("remotemessage notification is null: ${remoteMessage.notification == null}")

        // Only the data payload is read, and every missing key becomes an empty string.
        val title: String = remoteMessage.data["title"] ?: ""
        val body: String = remoteMessage.data["body"] ?: ""
        val subtitle: String = remoteMessage.data["subtitle"] ?: ""
        val image: String = remoteMessage.data["image"] ?: ""
        val appDeeplink: String = remoteMessage.data["deeplink"] ?: ""
        val message = Message(
            title = title,
            body = body,
            subtitle = subtitle,
            image = image,
            id = "",
            platform_specific = PlatformSpecificData(
                android = AndroidSpecificData(deeplink = appDeeplink)
            )
        )

        // Every push is recorded as UNREAD with an empty user id, and delivery_at becomes the
        // timestamp.
        val messageEnvelope = MessageEnvelope(
            message = message,
            user_id = "",
            campaign_id = remoteMessage.data["campaign_id"] ?: "",
            status = "UNREAD",
            timestamp = remoteMessage.data["delivery_at"] ?: ""
        )

        // The repository receives the envelope before the notification is built and shown.
        tntRepository.handleMessage(messageEnvelope)

        Log2.info("Displaying notification")
        showNotification(messageEnvelope)
    }

    /**
     * Called when the token changes; it takes the same handleToken path as the fetch in onCreate.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        handleToken(token)
    }
}
