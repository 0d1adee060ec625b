/*
 * Runs MainActivity and LaunchUrlActivity under Robolectric against the StandInApp backend and
 * checks browsing flows from end to end: drawer navigation, series pages, the show-all grid's
 * paging, the sports guide filter, TV guide and error dialogs, version policy and deep links. The
 * backend answers on other threads, so every check polls in rounds. Each round moves the main
 * looper, inspects the view tree and sleeps, and the check throws an AssertionError when its
 * rounds run out. mainController and main wait for the "Sarjat" text, so each test starts on a
 * loaded page.
 */
package fi.pridarel.ruutu2

import fi.pridarel.ruutu2.AppDriver.firstCard
import fi.pridarel.ruutu2.AppDriver.texts
import fi.pridarel.ruutu2.AppDriver.views
import fi.pridarel.ruutu2.AppDriver.waitFor
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.views.LaunchUrlActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.capi.grid.GridFragment
import fi.pridarel.ruutu2.views.capi.content.ContentFragment
import android.widget.ImageButton
import fi.pridarel.ruutu2.views.capi.sports_guide.SportsGuideFragment
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import android.app.Dialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertTrue
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class BrowsingTest {
    /** Moves the main looper's clock until the text shows in the root view (the stand-in answers on its own threads; paging posts delayed work). */
    private fun await(activity: Activity, text: String, root: () -> View? = { activity.window.decorView }, shown: Boolean = true) {
        // Each round advances the looper clock by 100 ms and sleeps 100 ms of real time, so the
        // wait gives up after 60 rounds, about six seconds of each.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Comparing with shown lets one loop wait for a text to appear or to vanish. A root
            // that is still null, such as a fragment that is not added yet, falls back to the
            // whole window.
            if ((text in texts(root() ?: activity.window.decorView)) == shown) return
            Thread.sleep(100)
        }
        throw AssertionError("$shown \"$text\" in ${texts(root() ?: activity.window.decorView)}")
    }

    private fun click(activity: Activity, text: String) {
        // When the same text shows more than once, the last view in tree order is taken. last
        // throws NoSuchElementException if no TextView matches.
        var v: View? = views(activity.window.decorView).last { it is TextView && it.text.toString() == text }
        // Labels usually sit inside a clickable row, so the loop climbs to the nearest ancestor
        // with a click listener. If none has one, v ends as null and the !! below throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /**
     * Returns the controller rather than the activity, so a test can pause and resume it. setup()
     * drives the activity to resumed before the wait.
     */
    private fun mainController(intent: Intent? = null) =
        (if (intent == null) Robolectric.buildActivity(MainActivity::class.java) else Robolectric.buildActivity(MainActivity::class.java, intent))
            .setup().also { await(it.get(), "Sarjat") }

    private fun main(intent: Intent? = null): MainActivity = mainController(intent).get()

    @Test
    fun drawerMenuPageItemOpensThatPage() {
        val activity = main()
        // The drawer entries come from the backend, so each click waits for its target text to
        // show first.
        await(activity, "Kategoriat")
        click(activity, "Kategoriat")
        await(activity, "Lapset")
        click(activity, "Lapset")
        await(activity, "Viihde")
    }

    @Test
    fun seriesCardOpensContentPageWithEpisodes() {
        val activity = main()
        waitFor { firstCard(activity.window.decorView, "Sarjat") }.performClick()
        // The "Kausi 2" text shows only once the content page has loaded its episodes.
        await(activity, "Kausi 2")
    }

    @Test
    fun followingASeriesAsksForNotificationsFirst() {
        val activity = main()
        waitFor { firstCard(activity.window.decorView, "Sarjat") }.performClick()
        await(activity, "Kausi 2")
        // single() fails unless exactly one ContentFragment is attached.
        val content = activity.supportFragmentManager.fragments.filterIsInstance<ContentFragment>().single().requireView()
        // the header's last button is the series' notification toggle
        views(content.findViewById<RecyclerView>(R.id.content_recycler_view).getChildAt(0)).last { it is ImageButton }.performClick()
        // Polls up to 50 rounds with idle(), returning once a fragment with this tag is added.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.supportFragmentManager.findFragmentByTag("NotificationsRationaleFragment") != null) return
            Thread.sleep(100)
        }
        throw AssertionError("no notification rationale")
    }

    @Test
    fun showAllOpensGridAndPagesOn() {
        // The pageid-extra "300" opens straight onto a page whose Kaikki entry leads to the grid.
        val activity = main(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("pageid-extra", "300"))
        await(activity, "Kaikki")
        click(activity, "Kaikki")
        // A lambda, so each call looks again: it stays null until the GridFragment is attached and
        // its view exists.
        val grid = { activity.supportFragmentManager.fragments.filterIsInstance<GridFragment>().singleOrNull()?.view?.findViewById<RecyclerView>(R.id.content_recycler_view) }
        // the stand-in's 15 items come in two pages of 12; scrolling to the end loads the second
        for (i in 0 until 60) {
            shadowOf(Looper.getMainLooper()).idle()
            val count = grid()?.adapter?.itemCount ?: 0
            // For example, after the first page the count is 12. Scrolling to position 11 asks for
            // the second page, and the loop stops once the count reaches 15.
            if (count == 15) break
            if (count > 0) grid()!!.scrollToPosition(count - 1)
            Thread.sleep(100)
        }
        // Fails if the second page did not arrive within the 60 rounds.
        assertEquals(15, grid()!!.adapter!!.itemCount)
    }

    @Test
    fun sportFilterNarrowsTheGuideAndSurvivesARestart() {
        val sportsPage = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("pageid-extra", "sports")
        val controller = mainController(sportsPage)
        var activity = controller.get()
        await(activity, "Näytä kaikki")
        click(activity, "Näytä kaikki")
        // guide and filter read the var activity, so after it is reassigned below they look into
        // the new activity.
        val guide = { activity.supportFragmentManager.fragments.filterIsInstance<SportsGuideFragment>().singleOrNull()?.view }
        await(activity, "Uutiset", guide)
        // Opens the SportsFilteringDialog, which the filter lambda finds by its tag.
        guide()!!.findViewById<View>(R.id.filter_button).performClick()
        val filter = { (activity.supportFragmentManager.findFragmentByTag("SportsFilteringDialog") as? DialogFragment)?.view }
        await(activity, "Jääkiekon Liiga", filter)
        views(filter()!!).first { it is TextView && it.text == "Jääkiekon Liiga" }.performClick()
        // After one entry is toggled, the select/deselect-all button reads deselect_all, which
        // shows the toggle took effect.
        await(activity, activity.getString(R.string.deselect_all), filter)
        // the app goes to the background a moment: the unsaved toggle stays
        controller.pause().resume()
        // Waits until the dialog shows its button again with the positive button enabled, then
        // checks the toggle was kept.
        val select = waitFor { filter()!!.findViewById<TextView>(R.id.select_deselect_all_button).takeIf { it.visibility == View.VISIBLE && filter()!!.findViewById<View>(R.id.positive_button).isEnabled } }
        assertEquals(activity.getString(R.string.deselect_all), select.text)
        // Applying the filter should leave the Liiga match in the guide and drop the Uutiset
        // entry.
        filter()!!.findViewById<View>(R.id.positive_button).performClick()
        await(activity, "Liiga: Ilves - Kärpät", guide)
        await(activity, "Uutiset", guide, shown = false)
        // A fresh activity on the same page must show the same filtered guide, so the choice
        // outlives the activity.
        activity.finish()
        activity = main(sportsPage)
        await(activity, "Näytä kaikki")
        click(activity, "Näytä kaikki")
        await(activity, "Liiga: Ilves - Kärpät", guide)
        await(activity, "Uutiset", guide, shown = false)
    }

    @Test
    fun tvGuideRowOpensItsDialog() {
        // Page "400" is a TV guide whose Uutiset row opens a dialog showing the row's description.
        val activity = main(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("pageid-extra", "400"))
        await(activity, "Uutiset")
        click(activity, "Uutiset")
        dialogMessage(activity, "Päivän uutiset suorana.")
    }

    @Test
    fun unknownSearchResultShowsErrorDialog() {
        // A search intent whose content URI carries an id that the backend does not know.
        val search = Intent(Intent.ACTION_SEARCH, Uri.parse("content://search/999"), RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // Built without main(), so no wait for "Sarjat" comes before the dialog check.
        val activity = Robolectric.buildActivity(MainActivity::class.java, search).setup().get()
        dialogMessage(activity, activity.getString(R.string.error_video_not_found_yet))
    }

    /** The message of the dialog showing once the stand-in's version policy has come. */
    private fun dialogMessage(activity: Activity, text: String): Dialog {
        // Polls up to 60 rounds. Only the most recently shown dialog is checked, its message is
        // trimmed before comparing, and the dialog is returned so the caller can dismiss it.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog?.isShowing == true && dialog.findViewById<TextView>(android.R.id.message)?.text?.trim() == text) return dialog
            Thread.sleep(100)
        }
        throw AssertionError("no dialog \"$text\" on $activity")
    }

    @Test
    fun versionPolicyRecommendsNewerAndBlocksBlacklisted() {
        val recommended = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With the app's own version, the dialog only recommends an update, and dismissing it
        // leaves the activity running.
        dialogMessage(recommended, "Uusi versio saatavilla.").dismiss()
        assertFalse(recommended.isFinishing)
        // the stand-in blacklists 3.0.0, which version code 3 reads as
        val app = RuntimeEnvironment.getApplication()
        // Changes the version code in Robolectric's package manager, so the next activity reads 3.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 3
        val blocked = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dialogMessage(blocked, "Tämä versio on poistettu käytöstä.").dismiss()
        // Lets the dismiss handling run, which must finish the blocked activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(blocked.isFinishing)
    }

    /**
     * Runs LaunchUrlActivity on the link and returns the intent it starts once it finishes. The
     * result is null if it finishes without starting anything.
     */
    private fun launched(link: String): Intent? {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // the manifest's filters send the link to LaunchUrlActivity
        assertEquals(LaunchUrlActivity::class.java.name, intent.resolveActivity(RuntimeEnvironment.getApplication().packageManager).className)
        val controller = Robolectric.buildActivity(LaunchUrlActivity::class.java, intent).setup()
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so each call of launched sees
            // only its own start.
            if (controller.get().isFinishing) return shadowOf(controller.get()).nextStartedActivity
            Thread.sleep(100)
        }
        throw AssertionError("$link not handled")
    }

    @Test
    fun deepLinksLandOnTheirScreens() {
        // The custom scheme and the web path for the same series both yield seriesId 101.
        assertEquals("101", launched("x-ruutuapp://series/101")!!.getStringExtra("seriesId"))
        assertEquals("101", launched("https://www.streaming.example/ohjelmat/kotikatu")!!.getStringExtra("seriesId"))
        assertEquals("200", launched("x-ruutuapp2://page/200")!!.getStringExtra("pageid-extra"))
        assertTrue(launched("x-ruutuapp3://video/1001")!!.hasExtra("playable"))
        assertTrue(launched("https://streaming.example/live/401")!!.hasExtra("playable"))
        assertTrue(launched("x-ruutuapp://notification-settings")!!.getBooleanExtra("OPEN_SETTINGS", false))
        // This welcome link goes to AuthActivity instead of MainActivity, and the podcast link
        // below starts nothing.
        assertEquals("AuthActivity", launched("https://streaming.example/tervetuloa")!!.component!!.shortClassName.substringAfterLast('.'))
        assertEquals(null, launched("x-ruutuapp://podcast/5"))
        // the series link's intent opens the series in MainActivity
        val series = launched("x-ruutuapp://series/101")!!
        await(Robolectric.buildActivity(MainActivity::class.java, series).setup().get(), "Kausi 2")
    }
}
