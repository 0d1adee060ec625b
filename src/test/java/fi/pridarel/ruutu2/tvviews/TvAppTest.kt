package fi.pridarel.ruutu2.tvviews

import android.os.Looper
import androidx.leanback.widget.ListRow
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.tvviews.browsing.MainContentFragment
import fi.pridarel.ruutu2.tvviews.browsing.TvMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app on a TV, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class, qualifiers = "television")
class TvAppTest {
    private fun <T> awaitOnMain(result: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            result()?.let { return it }
            Thread.sleep(50)
        }
        fail("timed out")
        throw AssertionError()
    }

    @Test
    fun tvHomeShowsTheStandInsHomeRowsThenSettings() {
        val activity = Robolectric.buildActivity(TvMainActivity::class.java).setup().get()
        val home = awaitOnMain { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? MainContentFragment }
        val rows = awaitOnMain { home.adapter?.takeIf { it.size() > 1 } }
        val headers = (0 until rows.size()).map { (rows.get(it) as ListRow).headerItem.name }
        assertEquals(listOf("Nostot", "Sarjat", "Elokuvat", "Suorat", "Kanavat", "Uusimmat jaksot", "Kategoriat", "Asetukset"), headers)
    }
}
