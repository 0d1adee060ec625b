package fi.pridarel.ruutu2.views.player

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.browsing.carousel.NavigationAction.NavigateToTarget
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fi.pridarel.browsing.componentapi.domain.CapiV2Target
import com.google.gson.Gson
import fi.pridarel.core.mcc.MccResponse
import fi.pridarel.core.history.HistoryItemType
import app.playback2.MediaConfiguration
import player.ContentStartTime
import player.LoadContext
import review.ReviewPrompter
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.AppDriver.goOnline
import fi.pridarel.ruutu2.AppDriver.logIn
import fi.pridarel.ruutu2.AppDriver.texts
import fi.pridarel.ruutu2.AppDriver.waitFor
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.views.LaunchUrlActivity
import fi.pridarel.ruutu2.views.auth.NonTransparentAuthActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import fi.pridarel.ruutu2.views.player.controls.RuutuPlayerControlsFragment
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog


/** Playback from the app's entries (a card's target, a web link) through the rights gate, BaseCastActivity.playItem. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class PlayFromMainScreenTest {
    /** Does what tapping a card of this target on the main screen does. */
    private fun tap(type: CapiItemType, id: String): ActivityController<MainActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        ViewModelProvider(main.get())[NavViewModel::class.java].handleOnClickAction(NavigateToTarget(CapiV2Target(type, id), null))
        return main
    }

    private fun paywallOf(main: MainActivity): DialogFragment =
        waitFor { main.supportFragmentManager.findFragmentByTag("PaywallDialogFragment") as DialogFragment? }

    @Test
    fun freeEpisodePlaysInThePlayer() {
        val main = tap(CapiItemType.VIDEO, "1004").get()
        val intent: Intent = waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        waitFor { player.get().player?.player?.isPlaying?.takeIf { it } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(1L, ReviewPrompter(player.get()).getContentPlayed())
        player.pause().stop().destroy()
    }

    @Test
    fun playingSendsTheVideoAnalyticsStartAndHeartbeatsThatTheConfigNames() {
        goOnline() // the hits go through the upload worker, which waits for a validated network
        val earlier = StandInApp.backend.analyticsHits().size
        fun sent(event: String) = StandInApp.backend.analyticsHits().drop(earlier).firstOrNull { it["event"] == event }
        val main = tap(CapiItemType.VIDEO, "1004").get()
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, waitFor { shadowOf(main).nextStartedActivity }).setup()
        try {
            // The item starts by itself (video_autostart); each hit carries the target's parameters with the event's
            assertNotNull(waitFor { sent("video_autostart") }["service"])
            waitFor { sent("content_start") }
            // The config's first heartbeat comes 2 s after the content starts, while it plays
            waitFor { sent("heartbeat") }
            controller.get().player?.pause()
            waitFor { sent("pause") }
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun controlsOverAPlayingItemSeek15s() {
        val main = tap(CapiItemType.VIDEO, "1004").get()
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, waitFor { shadowOf(main).nextStartedActivity }).setup()
        try {
            val exo = waitFor { controller.get().player?.player?.takeIf { it.isPlaying } }
            val controls = controller.get().supportFragmentManager.findFragmentById(R.id.player_controls) as RuutuPlayerControlsFragment
            val forward = controls.requireView().findViewById<View>(R.id.fifteen_sec_forward)
            assertEquals(View.VISIBLE, forward.visibility)

            val before = exo.currentPosition
            forward.performClick()
            waitFor { exo.currentPosition.takeIf { it >= before + 14_000 } }
        } finally {
            controller.pause().stop().destroy()
        }
    }

    /** A finger down at x on the view, moved to toX and lifted (toX = x: a tap). */
    private fun touch(view: View, x: Float, toX: Float = x) {
        val time = SystemClock.uptimeMillis()
        val y = view.height / 2f
        listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX).forEach { (action, at) ->
            view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, at, y, 0))
        }
    }

    @Test
    fun aFreeEpisodePausesAndResumesByItsButtonAndSeeksOnTheSeekBar() {
        goOnline()
        logIn() // the watching history is the user's
        val main = tap(CapiItemType.VIDEO, "1004").get()
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, waitFor { shadowOf(main).nextStartedActivity }).setup()
        try {
            val player = controller.get()
            val exo = waitFor { player.player?.player?.takeIf { it.isPlaying } }
            // A tap on the picture shows the controls: the position, the seek bar and the time left.
            // They may be up already: the last episode's recommendation check restores them at start.
            if (!player.findViewById<SeekBar>(R.id.seekBar).isShown) touch(player.findViewById(R.id.controlToggler), 100f)
            val seekBar = waitFor { player.findViewById<SeekBar>(R.id.seekBar).takeIf { it.isShown && it.isEnabled && it.width > 0 } }
            waitFor { player.findViewById<TextView>(R.id.lengthLabel).text.takeIf { it.matches(Regex("\\d+:\\d\\d")) } }
            waitFor { player.findViewById<TextView>(R.id.progressLabel).text.takeIf { it.matches(Regex("-\\d+:\\d\\d")) } }

            touch(seekBar, seekBar.width * 0.1f, seekBar.width * 0.5f)
            waitFor { exo.currentPosition.takeIf { it in 1_000_000L..1_600_000L } }

            val play = waitFor { player.findViewById<ToggleButton>(R.id.playButton).takeIf { it.isShown && it.isChecked } }
            play.performClick()
            waitFor { exo.takeIf { !it.isPlaying && !play.isChecked } }
            // The pause saves the progress
            val history = RuutuApplication.getEnv().videoHistoryRepository
            waitFor { history.getResumePosition(1004, HistoryItemType.VIDEO).blockingFirst().first.takeIf { it >= 1_000_000L } }

            play.performClick()
            waitFor { exo.takeIf { it.isPlaying } }
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun theEndOfTheLastEpisodeOfASeriesAsksForRecommendations() {
        // 1004 is the only episode of its series, so its stream config names no next episode
        val main = tap(CapiItemType.VIDEO, "1004").get()
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, waitFor { shadowOf(main).nextStartedActivity }).setup()
        try {
            val player = controller.get()
            val exo = waitFor { player.player?.player?.takeIf { it.isPlaying } }
            val controls = player.supportFragmentManager.findFragmentById(R.id.player_controls) as RuutuPlayerControlsFragment
            val needed = controls.viewModel.recommendationsNeeded().filter { it.first }.test()
            // skipped to its last seconds, the episode plays out
            exo.seekTo(exo.duration - 3_000)
            // the ended episode's series is the one the recommendations leave out (the widget shows 4 or more)
            val (_, ended) = waitFor(Duration.ofSeconds(1)) { needed.values().firstOrNull() }
            assertTrue(ended.streamUrl.endsWith("/media/1004.m3u8"))
        } finally {
            controller.pause().stop().destroy()
        }
    }

    /** Logged out, the rights gate leaves a paid item to the player, whose stream config MCC refuses. */
    @Test
    fun aPaidEpisodeOpenedLoggedOutShowsThePaywallInThePlayerAndPlaysAfterItsLogin() {
        StandInApp.backend.recordPurchase("toinen@example.com", "ruutu_plus")
        val main = tap(CapiItemType.VIDEO, "1005").get()
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, waitFor { shadowOf(main).nextStartedActivity }).setup()
        try {
            // The item's product on the paywall, and no playback error
            val paywall = controller.get().findViewById<View>(R.id.paywall_widget)
            waitFor { paywall.takeIf { it.isShown && "Ruutu+" in texts(it) } }
            assertEquals(View.GONE, controller.get().findViewById<View>(R.id.player_error_indicator).visibility)

            paywall.findViewById<View>(R.id.paywall_notification_button).performClick()
            val login = shadowOf(controller.get()).nextStartedActivityForResult
            assertEquals(NonTransparentAuthActivity::class.java.name, login.intent.component?.className)
            logIn("toinen@example.com", "salasana2") // as the login screen's form does (AuthTest)
            shadowOf(controller.get()).receiveResult(login.intent, 30, Intent())

            waitFor { controller.get().player?.player?.takeIf { it.isPlaying } }
            assertEquals(View.GONE, controller.get().findViewById<View>(R.id.paywall_widget).visibility)
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun aForbiddenStreamIsNotRetriedAndTheControlsShowTheError() {
        // The free episode's stream config, its playlist URL pointed at one the stand-in refuses (403)
        val config = RuutuApplication.getEnv().mccRepository.observeMetadata("1004").blockingFirst()
        val mcc = MediaConfiguration::class.java.getDeclaredField("mcc").apply { isAccessible = true }.get(config)
        val gson = Gson()
        val forbidden = gson.fromJson(gson.toJson(mcc).replace("/media/1004.m3u8", "/mcc/v1/media/1005"), MccResponse.Video::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("loadContext", LoadContext(MediaConfiguration(forbidden), ContentStartTime.OffsetFromStart(0)).toBundle())
        val start = SystemClock.uptimeMillis()
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        try {
            val indicator = controller.get().findViewById<View>(R.id.player_error_indicator)
            waitFor { indicator.takeIf { it.visibility == View.VISIBLE } }
            assertEquals(403, (controller.get().player?.player?.playerError?.cause as InvalidResponseCodeException).responseCode)
            // Loads that fail otherwise are retried after 1 s, 2 s, ...; a 403 fails at once
            assertTrue(SystemClock.uptimeMillis() - start < 3000)
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun paidLiveFromAWebLinkOpensThePaywall() {
        val link = Robolectric.buildActivity(LaunchUrlActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.streaming.example/live/402"))).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, waitFor { shadowOf(link).nextStartedActivity }).setup().get()
        paywallOf(main)
    }

    /** The stand-in's billing answers unpaid; the user left the app (say, for the bank's app) before buying. */
    @Test
    fun unpaidCheckoutEndsInThePaymentErrorOnThePaywall() {
        goOnline()
        logIn() // the stand-in's testi has a card on file, so the paywall offers to buy with it
        val main = tap(CapiItemType.VIDEO, "1005")
        val paywall = paywallOf(main.get())
        val order = waitFor { paywall.view?.findViewById<Button>(R.id.order_button)?.takeIf { it.isShown && it.isEnabled } }
        val spinner = paywall.requireView().findViewById<View>(R.id.progress_bar_container)
        main.pause().stop().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, spinner.visibility)

        order.performClick()

        waitFor { ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<TextView>(android.R.id.message)?.text.toString() == "Payments are not available" } }
        assertEquals(View.GONE, spinner.visibility)
    }

    @Test
    fun aUserWithoutACardIsToldHowToOrderInPlaceOfAnEmptyOrderButton() {
        goOnline()
        logIn("kolmas@example.com", "salasana3") // no card on file, and no test buys for this user
        val link = Robolectric.buildActivity(LaunchUrlActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("x-ruutuapp3://video/1005"))).setup().get()
        val paywall = paywallOf(Robolectric.buildActivity(MainActivity::class.java, waitFor { shadowOf(link).nextStartedActivity }).setup().get())
        val text = waitFor { paywall.view?.findViewById<TextView>(R.id.paywall_text_action)?.takeIf { it.isShown && it.text.isNotEmpty() } }
        assertEquals("Lisää maksukortti Oma tili -sivulla tilataksesi", text.text.toString())
        assertFalse(paywall.requireView().findViewById<View>(R.id.order_button).isShown)
    }

    @Test
    fun purchasedEpisodePlays() {
        StandInApp.backend.recordPurchase("toinen@example.com", "ruutu_plus") // the stand-in keeps it for the run: another user than the paywall tests'
        goOnline()
        logIn("toinen@example.com", "salasana2")
        val main = tap(CapiItemType.VIDEO, "1005").get()
        assertEquals(PlayerActivity::class.java.name, waitFor { shadowOf(main).nextStartedActivity }.component?.className)
    }

    @Test
    fun upcomingLiveShowsTheNotStartedDialog() {
        val main = tap(CapiItemType.LIVE, "402").get()
        val message = main.getString(R.string.player_error_stream_not_started)
        waitFor { ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<TextView>(android.R.id.message)?.text.toString() == message } }
    }
}
