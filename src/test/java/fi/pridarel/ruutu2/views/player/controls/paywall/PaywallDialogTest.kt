package fi.pridarel.ruutu2.views.player.controls.paywall

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.AppDriver.goOnline
import fi.pridarel.ruutu2.AppDriver.logIn
import fi.pridarel.ruutu2.AppDriver.waitFor
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.views.LaunchUrlActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class PaywallDialogTest {
    @Test
    fun aUserWithoutACardIsToldHowToOrderInPlaceOfAnEmptyOrderButton() {
        goOnline()
        logIn("kolmas@example.com", "salasana3") // no card on file, and no test buys for this user
        val link = Robolectric.buildActivity(LaunchUrlActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("x-ruutuapp3://video/1005"))).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, waitFor { shadowOf(link).nextStartedActivity }).setup().get()
        val paywall = waitFor { main.supportFragmentManager.findFragmentByTag("PaywallDialogFragment") as DialogFragment? }

        val text = waitFor { paywall.view?.findViewById<TextView>(R.id.paywall_text_action)?.takeIf { it.isShown && it.text.isNotEmpty() } }
        assertEquals("Lisää maksukortti Oma tili -sivulla tilataksesi", text.text.toString())
        assertFalse(paywall.requireView().findViewById<View>(R.id.order_button).isShown)
    }
}
