package fi.pridarel.ruutu2.service

import android.app.Notification
import android.content.Intent
import android.content.pm.PackageManager
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY
import android.media.session.MediaSession
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import android.widget.ToggleButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import app.cast.player.CastControllerDialog
import com.thirdpresence.ruutu.R
import fi.pridarel.googlecast.mediaroute.ListenableMediaRouteActionProvider
import androidx.lifecycle.ViewModelProvider
import app.browsing.carousel.NavigationAction.NavigateToTarget
import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fi.pridarel.browsing.componentapi.domain.CapiV2Target
import fi.pridarel.googlecast.casting.CastPlayer
import fi.pridarel.googlecast.casting.ReceiverStandIn
import fi.pridarel.googlecast.casting.StandInSessionManager
import fi.pridarel.googlecast.casting.StandInRouteProvider
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastMediaControlIntent
import android.app.NotificationManager
import fi.pridarel.ruutu2.AppDriver.waitFor
import app.video.Programme
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import fi.pridarel.ruutu2.views.player.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController

/** The app's casting as the program joins it: the stand-in receiver connected while MainActivity runs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class CastServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val receiver = ReceiverStandIn(app).apply {
        var mediaId = ""
        answer = {
            val state = mapOf("load" to "PLAYING", "play" to "PLAYING", "pause" to "PAUSED")[it.path("type").asText()]
            if (it.has("mediaId")) mediaId = it.path("mediaId").asText()
            state?.let { s -> """{"type":"player-event","data":{"mediaId":"$mediaId","state":"$s","currentTime":45,"duration":600}}""" }
        }
    }
    private lateinit var player: CastPlayer

    /** The router is process-wide; Robolectric keeps the library's one from the test before, made on Android state it has reset. */
    @Before
    fun freshProcessRouter() = MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** MainActivity starts; the stand-in is the cast framework's current session when it resumes; a card is tapped. */
    private fun castFromMainActivity(): ActivityController<MainActivity> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create()
        player = RuutuApplication.getEnv().googleCastManager
        val layer = CastPlayer::class.java.getDeclaredField("castController").apply { isAccessible = true }.get(player)!!
        layer.javaClass.getDeclaredField("sessionManager").apply { isAccessible = true }.set(layer, StandInSessionManager(app, receiver))
        activity.start().resume().visible()
        idle()
        // The free episode's card: the rights gate opens the player screen, which loads the item on the receiver
        ViewModelProvider(activity.get())[NavViewModel::class.java].handleOnClickAction(NavigateToTarget(CapiV2Target(CapiItemType.VIDEO, "1004"), null))
        Robolectric.buildActivity(PlayerActivity::class.java, waitFor { shadowOf(activity.get()).nextStartedActivity }).setup()
        assertEquals(1004, waitFor { receiver.received.lastOrNull()?.takeIf { it.path("type").asText() == "load" } }.path("mediaId").asInt())
        return activity
    }

    /** The cast service as the platform runs it, from the start that casting made (the application also starts the push service at its start). */
    private fun castService() = Robolectric.buildService(RuutuGoogleCastService::class.java,
        generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == RuutuGoogleCastService::class.java.name }).create().startCommand(0, 1)

    @Test
    fun castingStartsTheServiceWhoseNotificationAndMediaSessionControlTheReceiver() {
        castFromMainActivity()
        val service = castService().get()

        val notification = shadowOf(service).lastForegroundNotification
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertTrue(tap.getBooleanExtra("launch-for-chromecast-extra", false))
        // The notification shows the cast item
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor { notifications.allNotifications.singleOrNull { it.extras.getString(Notification.EXTRA_TITLE) == "Alkupalat" } }

        // A controller's pause and play reach the session through the system, which calls the session's callback stub.
        val session = (service.javaClass.superclass.getDeclaredField("mediaSession").apply { isAccessible = true }.get(service) as MediaSessionCompat)
        assertEquals(session.sessionToken.token, notification.extras.getParcelable<MediaSession.Token>(Notification.EXTRA_MEDIA_SESSION))
        val system = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(session.mediaSession)
        fun press(button: String) = system.javaClass.getMethod(button, String::class.java, Int::class.java, Int::class.java).invoke(system, "com.android.systemui", 0, 0)
        press("onPause")
        idle()
        assertEquals("pause", receiver.received.last().path("type").asText())
        press("onPlay")
        idle()
        assertEquals("play", receiver.received.last().path("type").asText())
    }

    @Test
    fun notificationTapWhileCastingOpensThePlayerForTheCastItem() {
        val main = castFromMainActivity()
        shadowOf(castService().get()).lastForegroundNotification.contentIntent.send()
        // CLEAR_TOP with SINGLE_TOP: the running MainActivity gets the tap's intent
        main.newIntent(generateSequence { shadowOf(app).nextStartedActivity }.last { it.component?.className == MainActivity::class.java.name })
        val opened = Robolectric.buildActivity(PlayerActivity::class.java, waitFor { shadowOf(main.get()).nextStartedActivity }).setup().get()
        assertEquals(1004, (opened.intent.getSerializableExtra(PlayerActivity.EXTRA_PLAYABLE) as Programme).readyVideoId)
        assertSame(player, opened.getPlayerHandleHolder().currentValue)
        // The receiver plays that item already: CastPlayer.load sends a load only for other content or an idle receiver
        assertEquals(1, receiver.received.count { it.path("type").asText() == "load" })
    }

    @Test
    fun mediaButtonReachesTheReceiverThroughTheManifestReceiver() {
        castFromMainActivity()
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)))
        idle()
        assertEquals("pause", receiver.received.last().path("type").asText())
    }

    @Test
    fun mediaButtonWhileCastingPausesTheReceiverThroughTheService() {
        castFromMainActivity()
        val service = castService()
        // Android gives an implicit broadcast only to receivers registered at run time; Robolectric gives it to the manifest's too
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<RuutuGoogleCastRemoteReceiver>().forEach(app::unregisterReceiver)
        // A headset's button: the media-button receiver that the running service registers starts the service with it
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)))
        idle()
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        waitFor { receiver.received.last().takeIf { it.path("type").asText() == "pause" } }
    }

    @Test
    fun castButtonOfTheToolbarOpensTheControllerWhosePlayPauseReachesTheReceiver() {
        val activity = castFromMainActivity().get()
        val toolbar = activity.findViewById<Toolbar>(R.id.my_action_bar)
        val button = MenuItemCompat.getActionProvider(toolbar.menu.findItem(R.id.media_route_menu_item)) as ListenableMediaRouteActionProvider
        // The device was picked with this button: its route is the router's selected one.
        val router = MediaRouter.getInstance(app)
        router.addProvider(StandInRouteProvider(app, CastMediaControlIntent.categoryForCast(app.getString(R.string.google_cast_app_id))))
        idle()
        router.routes.single { it.matchesSelector(button.routeSelector) }.select()
        idle()
        val controller = button.dialogFactory.onCreateControllerDialogFragment()
        controller.show(activity.supportFragmentManager, "controller")
        idle()
        (controller.dialog as CastControllerDialog).findViewById<ToggleButton>(R.id.playPauseView)!!.performClick()
        idle()
        assertEquals("pause", receiver.received.last().path("type").asText())
    }

    @Test
    fun optionsProviderNamedInTheManifestGivesTheAppsReceiverId() {
        val meta = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        val provider = Class.forName(meta.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY)!!).getDeclaredConstructor().newInstance() as OptionsProvider
        assertEquals(app.getString(R.string.google_cast_app_id), provider.getCastOptions(app).receiverApplicationId)
    }
}
