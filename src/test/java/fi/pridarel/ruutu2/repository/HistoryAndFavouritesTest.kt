/*
 * Drives MainActivity through continue watching, the player and my list, checking what the history
 * and bookmark repositories store against what the screens show. Each test logs in before the
 * activity is built. Helpers find a card by its shown title on the topmost fragment's view and
 * walk up to the view that takes the tap. waitFor polls until a value turns non-null, which is how
 * each step waits for asynchronous loading.
 */
package fi.pridarel.ruutu2.repository

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.thirdpresence.ruutu.R
import fi.pridarel.core.history.HistoryItemType
import fi.pridarel.ruutu2.AppDriver.firstCard
import fi.pridarel.ruutu2.AppDriver.goOnline
import fi.pridarel.ruutu2.AppDriver.logIn
import app.browsing.carousel.NavigationAction.NavigateToTarget
import fi.pridarel.browsing.componentapi.domain.CapiItemType
import fi.pridarel.browsing.componentapi.domain.CapiV2Target
import fi.pridarel.ruutu2.views.player.PlayerActivity
import org.robolectric.Shadows.shadowOf
import fi.pridarel.ruutu2.AppDriver.views
import fi.pridarel.ruutu2.AppDriver.waitFor
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.views.browsing.MainActivity
import fi.pridarel.ruutu2.views.capi.content.ContentFragment
import fi.pridarel.ruutu2.views.capi.grid.GridFragment
import fi.pridarel.ruutu2.views.capi.nav.NavViewModel
import kotlinx.coroutines.runBlocking
import modules.DatabaseModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Continue watching and my list, through the started app and the stand-in's per-user history and bookmarks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class HistoryAndFavouritesTest {
    private lateinit var main: MainActivity
    /**
     * A getter, so each use asks the provider again; for the same activity it returns the same
     * NavViewModel.
     */
    private val nav get() = ViewModelProvider(main)[NavViewModel::class.java]

    @Before
    fun start() {
        // Logging in runs before the activity is built, so the activity starts with a logged-in
        // account.
        logIn()
        // setup runs the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The view of the screen shown last (fragments are added over the page). */
    private fun top(): View = main.supportFragmentManager.fragments.last().requireView()

    /** The shown card with this title on the top screen (the view its tap goes to), or null when none shows. */
    private fun card(title: String): View? = views(top()).firstOrNull { it is TextView && it.text == title && it.isShown }
        ?.let { text -> generateSequence(text) { it.parent as? View }.first { it.hasOnClickListeners() } }

    @Test
    fun trackedProgressShowsOnItsCardAndAFinishedItemLeavesContinueWatching() {
        val history = RuutuApplication.getEnv().videoHistoryRepository
        // as the player reports them: "Riita" started, "Muutto" halfway
        history.trackPlayback(1002, 101, 1_480_000, 100_000)
        // The assertion below expects 750_700 back as 750_000. The progress bar's 50 follows from
        // 750_000 of 1_500_000.
        history.trackPlayback(1001, 101, 1_500_000, 750_700)

        assertEquals(750_000L to false, history.getResumePosition(1001, HistoryItemType.VIDEO).blockingFirst())
        nav.navigateToContinueWatching()
        // takeIf gives null while the bar is hidden, so waitFor keeps polling until the Muutto
        // card shows a visible progress bar.
        val bar = waitFor { card("Muutto")?.findViewById<ProgressBar>(R.id.progress_bar)?.takeIf { it.isShown } }
        assertEquals(50, bar.progress)

        history.markFinished(1001, false)
        // Navigating again adds a new fragment over the old one, so the old top view is kept to
        // tell when the new screen has taken its place.
        val before = top()
        nav.navigateToContinueWatching()
        waitFor { card("Riita")?.takeIf { top() !== before } }
        // The finished item is expected to be gone from the new continue watching screen, while
        // Riita still shows.
        assertNull(card("Muutto"))
    }

    @Test
    fun thePlayerSavesWhereItWasPausedAndResumesFromThere() {
        goOnline()
        nav.handleOnClickAction(NavigateToTarget(CapiV2Target(CapiItemType.VIDEO, "1004"), null))
        // Robolectric only records the start of PlayerActivity, so the test builds that activity
        // itself from the recorded intent.
        val intent = waitFor { shadowOf(main).nextStartedActivity }
        val first = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        // Waits until the ExoPlayer inside the player screen is playing before seeking, so the
        // seek and the pause act on loaded media.
        val exo = waitFor { first.get().player?.player?.takeIf { it.isPlaying } }
        exo.seekTo(600_000)
        exo.pause()
        val history = RuutuApplication.getEnv().videoHistoryRepository
        // Saving happens later, so the test polls the history until the resume position reaches
        // the seek point.
        waitFor { history.getResumePosition(1004, HistoryItemType.VIDEO).blockingFirst().first.takeIf { it >= 600_000 } }
        // The first player is torn down before the second one is built from the same intent.
        first.pause().stop().destroy()

        val again = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        // The new player is expected to start at or after the saved 600_000.
        waitFor { again.get().player?.player?.takeIf { it.currentPosition >= 600_000 } }
        again.pause().stop().destroy()
    }

    /**
     * Reads the first emission of the bookmark list and keeps only the content ids.
     */
    private fun favourites() = RuutuApplication.getEnv().bookmarkRepository.getBookmarks().blockingFirst().map { it.content.id }

    /** A new database over the app's file, as after a restart. */
    private fun storedAfterRestart() = runBlocking {
        // Looks up content 101 in that new database. This gives the row's content id, or an empty
        // list once the row is removed.
        DatabaseModule().let { it.provideBookmarkDao(it.provideDatabase(RuntimeEnvironment.getApplication())) }.findByContentId("101").map { it.contentId }
    }

    /** Taps the my-list toggle on the series page: the header's first own icon button (its last is the notifications toggle). */
    private fun toggleOnHeader() = waitFor {
        (main.supportFragmentManager.fragments.filterIsInstance<ContentFragment>().lastOrNull()?.view
            ?.findViewById<RecyclerView>(R.id.content_recycler_view)?.getChildAt(0) as ViewGroup?)?.children?.firstOrNull { it is ImageButton }
    }.performClick()

    @Test
    fun favouriteToggledOnTheSeriesHeaderIsStoredListedAndRemoved() {
        // Opens the first card of the Sarjat row, the series whose id 101 the checks below expect.
        waitFor { firstCard(top(), "Sarjat") }.performClick()
        toggleOnHeader()

        // The toggle is expected to add 101, both in the repository and in the stored rows.
        waitFor { favourites().takeIf { "101" in it } }
        assertEquals(listOf("101"), storedAfterRestart())
        nav.navigateToFavorites()
        // Opens Kotikatu from my list; the grid's view is kept next, to tell when back returns to
        // it.
        waitFor { card("Kotikatu") }.performClick()
        val myList = main.supportFragmentManager.fragments.filterIsInstance<GridFragment>().single().requireView()

        // The same header button now removes the favourite.
        toggleOnHeader()
        waitFor { favourites().takeIf { "101" !in it } }
        assertEquals(emptyList<String>(), storedAfterRestart())
        main.onBackPressed()
        // Waits until back shows the my list grid again and that grid no longer shows Kotikatu.
        waitFor { main.takeIf { top() === myList && card("Kotikatu") == null } }
    }
}
