/*
 * Tests TNTHandlerService along two paths. A new token must register the device with the
 * StandInApp backend, which the test checks by polling its HTTP preferences endpoint. A data
 * message must post one notification on the "Ilmoitukset" channel. Tapping that notification
 * starts MainActivity with the link, MainActivity passes it to LaunchUrlActivity, and the intent
 * that one starts opens the series page. Each test builds its own service instance.
 */
package fi.pridarel.ruutu2.common.notifications

import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.AppDriver.texts
import fi.pridarel.ruutu2.AppDriver.waitFor
import fi.pridarel.ruutu2.views.LaunchUrlActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/** The push service as the platform runs it: created (and injected) by the app, then handed a token or a message. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class PushNotificationsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun service() = Robolectric.buildService(TNTHandlerService::class.java).create().get()

    /** The stand-in answers a device's preferences only once the device is registered. */
    private fun registeredAtStandIn(deviceId: String) =
        (URL("${StandInApp.backend.baseUrl()}tnt/ruutu/preferences?device_id=$deviceId").openConnection() as HttpURLConnection).responseCode == 200

    @Test
    fun newTokenRegistersTheDeviceWithTheStandIn() {
        // Read before the token arrives, so the poll asks about the same device id that the app
        // registers.
        val deviceId = RuutuApplication.getEnv().pridarelEnv.getOptions().deviceId
        service().onNewToken("inst:secret")
        var registered = false
        // Up to 50 tries, 100 ms apart. Once registered is true, the remaining rounds do nothing.
        repeat(50) { if (!registered) { Thread.sleep(100); registered = registeredAtStandIn(deviceId) } }
        assertEquals(true, registered)
    }

    @Test
    fun deliveredMessagePostsTheNotificationWhoseTapOpensMainActivityWithItsLink() {
        // A data-only message: its title, deeplink and campaign_id come through as plain data
        // fields.
        service().onMessageReceived(
            RemoteMessage.Builder("tnt").setData(
                mapOf("title" to "Uusi kausi", "deeplink" to "x-ruutuapp://series/101", "campaign_id" to "c-1")
            ).build()
        )

        // single() fails if no notification or more than one was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Ilmoitukset", notification.channelId)
        // Fires the notification's PendingIntent; idle() lets the start reach Robolectric's queue
        // of started activities.
        notification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertEquals(Uri.parse("x-ruutuapp://series/101"), opened.data)
        assertEquals("c-1", opened.getStringExtra("TNT_NOTIFICATION_CAMPAIGN_ID"))
        // MainActivity hands the link to LaunchUrlActivity, whose intent opens the series
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        // MainActivity starts other activities too, so the poll waits for the one aimed at
        // LaunchUrlActivity.
        val link = waitFor { shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == LaunchUrlActivity::class.java.name } }
        val launcher = Robolectric.buildActivity(LaunchUrlActivity::class.java, link).setup().get()
        val series = Robolectric.buildActivity(MainActivity::class.java, waitFor { shadowOf(launcher).nextStartedActivity }).setup().get()
        // Seeing the "Kausi 2" text means the series content page loaded.
        waitFor { texts(series.window.decorView).takeIf { "Kausi 2" in it } }
    }
}
