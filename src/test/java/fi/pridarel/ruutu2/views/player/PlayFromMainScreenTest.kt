package fi.pridarel.ruutu2.views.player

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.browsing.carousel.NavigationAction.NavigateToTarget
import com.thirdpresence.ruutu.R
import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fi.pridarel.browsing.componentapi.domain.CapiV2Target
import fi.pridarel.ruutu2.AppDriver.goOnline
import fi.pridarel.ruutu2.AppDriver.logIn
import fi.pridarel.ruutu2.AppDriver.waitFor
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.views.LaunchUrlActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        waitFor { player.player?.player?.isPlaying?.takeIf { it } }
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
