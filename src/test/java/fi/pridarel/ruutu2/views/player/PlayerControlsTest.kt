package fi.pridarel.ruutu2.views.player

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.browsing.carousel.NavigationAction.NavigateToTarget
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fi.pridarel.browsing.componentapi.domain.CapiV2Target
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.views.auth.NonTransparentAuthActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import fi.pridarel.ruutu2.views.player.controls.RuutuPlayerControlsFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The controls over the phone player: 15-second seek and the login from the player. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class PlayerControlsTest {
    private fun <T> waitFor(what: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            what()?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun controlsOverAPlayingItemSeek15sAndOpenTheLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        ViewModelProvider(main.get())[NavViewModel::class.java].handleOnClickAction(NavigateToTarget(CapiV2Target(CapiItemType.VIDEO, "1004"), null))
        val intent: Intent = waitFor { shadowOf(main.get()).nextStartedActivity }
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        try {
            val exo = waitFor { controller.get().player?.player?.takeIf { it.isPlaying } }
            val controls = controller.get().supportFragmentManager.findFragmentById(R.id.player_controls) as RuutuPlayerControlsFragment
            val forward = controls.requireView().findViewById<View>(R.id.fifteen_sec_forward)
            assertEquals(View.VISIBLE, forward.visibility)

            val before = exo.currentPosition
            forward.performClick()
            waitFor { exo.currentPosition.takeIf { it >= before + 14_000 } }

            controls.onAction()
            assertEquals(NonTransparentAuthActivity::class.java.name, shadowOf(controller.get()).nextStartedActivityForResult.intent.component?.className)
        } finally {
            controller.pause().stop().destroy()
            main.pause().stop().destroy()
        }
    }
}
