/*
 * Tests push handling and the notification center against the TNT endpoints served by StandInApp
 * under the tnt/ruutu path. Each test drives the app (the messaging service, MainActivity,
 * NotificationsCenterActivity) and then reads the server's state back through standIn. Because the
 * app's requests finish off the main thread, every check polls with until. One test signs in
 * through the authentication repository to get a bearer token; the other two work by device id or
 * on the screen alone.
 */
package fi.pridarel.ruutu2.views.notifications

import fi.pridarel.ruutu2.AppDriver.texts
import android.Manifest
import android.content.Intent
import android.app.NotificationManager
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.briveria.BriveRiaApi
import app.identity.AuthenticationRepositoryModule
import app.identity.IdentityApiModule
import com.google.gson.Gson
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.common.notifications.MessagesState
import fi.pridarel.ruutu2.common.notifications.TNTHandlerService
import fi.pridarel.ruutu2.views.browsing.MainActivity
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class NotificationsCenterTest {
    /**
     * Base URL of the TNT endpoints. standIn appends paths and query strings to it.
     */
    private val tnt = StandInApp.backend.baseUrl() + "tnt/ruutu/"
    private val env get() = RuutuApplication.getEnv().pridarelEnv

    /** Idles the main looper until [done] holds (the app's requests run on other threads). */
    private fun until(done: () -> Boolean) {
        // Runs up to 100 rounds of a looper idle plus a 100 ms sleep, roughly 10 s in all. Once
        // done holds, the remaining rounds only re-check it. The final assert fails the test if
        // done never held.
        repeat(100) { if (!done()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) } }
        assertTrue(done())
    }

    /**
     * Sends a GET, or a POST with an empty JSON object as its body, and returns the response body
     * as text. An error status makes inputStream throw, and the preferences poll relies on that
     * through runCatching.
     */
    private fun standIn(path: String, post: Boolean = false, auth: String? = null): String =
        (URL(tnt + path).openConnection() as HttpURLConnection).run {
            auth?.let { setRequestProperty("Authorization", it) }
            if (post) { requestMethod = "POST"; doOutput = true; outputStream.write("{}".toByteArray()) }
            inputStream.bufferedReader().readText()
        }

    private fun center(intent: Intent = Intent()) =
        Robolectric.buildActivity(NotificationsCenterActivity::class.java, intent).setup().get()

    private fun signIn() {
        Robolectric.buildActivity(MainActivity::class.java).setup() // the center is opened from the main screen's profile menu
        val briveRia = Retrofit.Builder().baseUrl(StandInApp.backend.baseUrl() + "auth/").addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create()).build().create(BriveRiaApi::class.java)
        // Logs in through a newly built authentication repository instead of the login screen,
        // with the BriveRia API pointed at the auth path of the same server. runBlocking waits for
        // the suspend call to finish.
        runBlocking {
            AuthenticationRepositoryModule.createAuthenticationRepository(IdentityApiModule.createIdentityApiV2(OkHttpClient(), Gson(), env), briveRia, env)
                .login("testi@example.com", "salasana1")
        }
    }

    /** The stand-in keeps what was read per user for the whole run, so the inbox is read once, in this order. */
    @Test
    fun tappedPushReportsItsCampaignReadThenTheCenterListsTheInboxAndMarksTheRestRead() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        val bearer = env.getAccount().briveRiaToken.asBearerToken()
        // True when the user's main-campaign messages list the campaign with status READ, read
        // with the signed-in account's bearer token.
        fun status(campaign: String) = "\"campaign_id\":\"$campaign\",\"status\":\"READ\"" in standIn("messages?campaigns_type=main", auth = bearer)
        // Hands the service a push with a title, deeplink and campaign id. It is expected to post
        // a notification on the Ilmoitukset channel.
        Robolectric.buildService(TNTHandlerService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("tnt").setData(mapOf("title" to "Suora lähetys", "deeplink" to "x-ruutuapp://live/402", "campaign_id" to "c-2")).build())
        val tap = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.first { it.channelId == "Ilmoitukset" }.contentIntent
        // The tap is simulated by starting MainActivity with the intent saved in the
        // notification's PendingIntent.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(tap).savedIntent).setup()
        until { status("c-2") }
        // At this point only the tapped campaign is reported read. c-1 stays unread until the
        // center opens.
        assertEquals(false, status("c-1"))

        val inbox = RuutuApplication.getEnv().tntRepository.pushNotifications
        // The center opens only after the inbox has loaded a non-empty list, so its first render
        // has items to show and mark read.
        until { inbox.currentNotifications().let { it is MessagesState.MessagesLoaded && it.items.isNotEmpty() } }
        val activity = center()
        until { texts(activity.window.decorView).containsAll(listOf("Uusi kausi", "Suora lähetys")) }
        until { status("c-1") }
    }

    @Test
    fun settingsFromTheIntentUnfollowASeriesAndTurnATopicOnAtTheStandIn() {
        val deviceId = env.getOptions().deviceId
        // A new token registers the device. The poll that follows waits until the preferences for
        // this device id answer without an error status.
        Robolectric.buildService(TNTHandlerService::class.java).create().get().onNewToken("inst:secret")
        until { runCatching { standIn("preferences?device_id=$deviceId") }.isSuccess }
        standIn("preferences/new_episodes:101/subscribe?device_id=$deviceId", post = true) // followed from the series page

        // The OPEN_SETTINGS extra opens the center on its settings view, where the followed series
        // is listed.
        val activity = center(Intent().putExtra("OPEN_SETTINGS", true))
        until { "Kotikatu" in texts(activity.window.decorView) }
        activity.findViewById<ImageButton>(R.id.remove_button).performClick()
        activity.findViewById<SwitchCompat>(R.id.preference_switch).performClick()
        // Passes only when the series subscription is gone and some topic now reports subscribed.
        until { standIn("preferences?device_id=$deviceId").let { "new_episodes:101" !in it && "\"subscribed\":true" in it } }
    }

    @Test
    fun centerAsksForPostNotificationsOnApi33AndLater() {
        val activity = center()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }
}
