package fi.pridarel.ruutu2

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fi.pridarel.ruutu2.views.browsing.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class AppStartTest {
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun mainScreenShowsTheHomePageOfTheStandIn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var shown = emptyList<String>()
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            shown = texts(activity.window.decorView)
            if ("Kotikatu" !in shown) Thread.sleep(100)
        }
        assertTrue(shown.toString(), "Sarjat" in shown && "Kotikatu" in shown)
    }
}
