package fi.pridarel.ruutu2.views.player

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.browsing.carousel.NavigationAction.NavigateToTarget
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fi.pridarel.browsing.componentapi.domain.CapiV2Target
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.views.LaunchUrlActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Playback from the app's entries (a card's target, a web link) through the rights gate, BaseCastActivity.playItem. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class PlayFromMainScreenTest {
    private fun <T> waitFor(what: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            what()?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    /** Does what tapping a card of this target on the main screen does. */
    private fun tap(type: CapiItemType, id: String): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ViewModelProvider(main)[NavViewModel::class.java].handleOnClickAction(NavigateToTarget(CapiV2Target(type, id), null))
        return main
    }

    @Test
    fun freeEpisodePlaysInThePlayer() {
        val main = tap(CapiItemType.VIDEO, "1004")
        val intent: Intent = waitFor { shadowOf(main).nextStartedActivity }
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        waitFor { player.player?.player?.isPlaying?.takeIf { it } }
    }

    @Test
    fun paidLiveFromAWebLinkOpensThePaywall() {
        val link = Robolectric.buildActivity(LaunchUrlActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.streaming.example/live/402"))).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, waitFor { shadowOf(link).nextStartedActivity }).setup().get()
        assertNotNull(waitFor { main.supportFragmentManager.findFragmentByTag("PaywallDialogFragment") })
    }

    @Test
    fun upcomingLiveShowsTheNotStartedDialog() {
        val main = tap(CapiItemType.LIVE, "402")
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        assertEquals(main.getString(R.string.player_error_stream_not_started), dialog.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString())
    }
}
