/*
 * Exercises the app's search paths under Robolectric with StandInApp: the in-app search page
 * opened from the drawer, typing into its field, the suggestion provider that SearchManager
 * queries, and SearchActivity handling global-search intents on phone and TV. Most waits go
 * through until, which runs the main looper and polls a lookup. searchable reads the manifest's
 * searchable metadata. suggestions queries that metadata's provider, and suggestionIntent builds a
 * tapped suggestion's intent from the same metadata, so the three are used together.
 */
package fi.pridarel.ruutu2.views.search

import android.app.SearchManager
import android.app.SearchableInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import fi.pridarel.ruutu2.AppDriver.firstCard
import fi.pridarel.ruutu2.AppDriver.texts
import fi.pridarel.ruutu2.AppDriver.views
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.StandInApp
import fi.pridarel.ruutu2.tvviews.legacy.activity.TvSeriesDetailsActivity
import fi.pridarel.ruutu2.views.browsing.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration
import java.util.concurrent.CompletableFuture

/** Search from the app: the in-app search page, the suggestions refreshed from the stand-in, and a suggestion's intent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class SearchTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs up to 80 rounds. Each round runs the main-looper tasks due within 100 ms, returns the
     * first non-null result, and then sleeps 100 ms of real time so work on other threads can move
     * on. After the last round it throws "no $what". The return inside repeat leaves the whole
     * function.
     */
    private fun <T> until(what: String, result: () -> T?): T {
        repeat(80) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            result()?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("no $what")
    }

    /**
     * Returns false for a missing root, so callers may pass a view that does not exist yet.
     */
    private fun shows(root: View?, text: String) = root != null && text in texts(root)

    /** Starts the app and taps the drawer's "Haku". */
    private fun openSearchFromTheDrawer(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val haku = until("menu item Haku") { views(activity.window.decorView).lastOrNull { it is TextView && it.text == "Haku" } }
        // The label may not be clickable itself, so the first ancestor with a click listener is
        // clicked.
        generateSequence(haku) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        return activity
    }

    @Test
    fun drawersSearchShowsMatchesAndNothingForAQueryMatchingNothing() {
        val activity = openSearchFromTheDrawer()
        // Looked up on each call, because the fragment and its view may appear later. It is null
        // unless exactly one SearchFragment exists.
        val results = { activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().singleOrNull()?.view }
        val searchView = until("search bar") { views(activity.window.decorView).filterIsInstance<SearchView>().firstOrNull() }
        // Returns the row titles shown now, in this fixed order, e.g. listOf("Sarjat", "Jaksot")
        // for the first query.
        val rows = { listOf("Sarjat", "Jaksot", "Elokuvat").filter { shows(results(), it) } }
        // submit=false only sets the text, so results must come from the query-change path.
        searchView.setQuery("kotikatu", false)
        // the stand-in's matches in a row per kind: the series and its episodes
        until("series results") { rows().takeIf { it == listOf("Sarjat", "Jaksot") } }
        searchView.setQuery("pohjoisen valo", false)
        until("movie results") { rows().takeIf { it == listOf("Elokuvat") } }
        searchView.setQuery("xyzzy", false)
        // Waiting for an empty list also shows that the earlier rows were removed.
        until("no results") { rows().takeIf { it.isEmpty() } }
    }

    @Test
    fun theSearchFieldKeepsItsFocusWhileTheUserTypesAWord() {
        val activity = openSearchFromTheDrawer()
        // search_src_text is the text field inside the appcompat SearchView.
        val field = until("search field") { activity.window.decorView.findViewById<TextView>(R.id.search_src_text) }
        field.requestFocus()
        // typed key by key, each key going to the focused view as the keyboard's do
        for (key in listOf(KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_O)) {
            // Each key goes through the activity as a down/up pair, and the looper is idled after
            // it, so any work a keystroke starts runs before the next key.
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Both letters arrived, and the field kept its focus through the first key's effects.
        assertEquals("ko", field.text.toString())
        assertTrue(field.isFocused)
    }

    /**
     * Calls SearchableInfo's hidden static getActivityMetaData by reflection on the activity's
     * manifest meta-data, passing 0 as the user id.
     */
    private fun searchable(activity: Class<*>): SearchableInfo {
        val info: ActivityInfo = app.packageManager.getActivityInfo(ComponentName(app, activity), PackageManager.GET_META_DATA)
        return ReflectionHelpers.callStaticMethod(SearchableInfo::class.java, "getActivityMetaData",
            ClassParameter.from(Context::class.java, app), ClassParameter.from(ActivityInfo::class.java, info), ClassParameter.from(Int::class.java, 0))
    }

    /** The suggestion rows for a query, as SearchManager asks the searchable's provider. */
    private fun suggestions(info: SearchableInfo, query: String): List<Pair<String, String>> {
        val uri = Uri.parse("content://${info.suggestAuthority}/${SearchManager.SUGGEST_URI_PATH_QUERY}")
        return app.contentResolver.query(uri, null, info.suggestSelection, arrayOf(query), null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)) to
                c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)) else null }.toList()
        }
    }

    /** The intent a tapped suggestion sends, built from the searchable as SearchView does. */
    private fun suggestionIntent(info: SearchableInfo, id: String, target: Class<*>) =
        Intent(info.suggestIntentAction ?: Intent.ACTION_SEARCH, Uri.parse(info.suggestIntentData + "/" + Uri.encode(id)), app, target)

    @Test
    fun suggestionsRefreshedOnResumeAnswerQueriesAndATappedOneOpensItsSeries() {
        // Only the setup's side effects matter here; the controller is not kept.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val info = searchable(MainActivity::class.java)
        assertEquals(app.getString(R.string.search_suggest_authority), info.suggestAuthority)
        // SearchManager asks the provider off the main thread
        fun suggest(query: String) = CompletableFuture.supplyAsync { suggestions(info, query) }.get()
        // The first query is polled, since the provider may not be filled yet.
        val rows = until("suggestions") { suggest("koti").takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Kotikatu" to "101"), rows)
        // "VALO" is expected to match "Pohjoisen valo", so matching ignores case and finds a later
        // word of the title.
        assertEquals(listOf("Pohjoisen valo" to "201"), suggest("VALO"))
        assertEquals(emptyList<Pair<String, String>>(), suggest("xyzzy"))
        // MainActivity, opened with the tapped row's intent, must show series 101's "Kausi 2".
        val opened = Robolectric.buildActivity(MainActivity::class.java, suggestionIntent(info, rows.single().second, MainActivity::class.java)).setup().get()
        until("series page") { opened.takeIf { shows(it.window.decorView, "Kausi 2") } }
    }

    @Test
    fun globalSearchOnAPhoneOpensATappedCardAndASuggestionOnTheirPages() {
        // Starts SearchActivity with ACTION_SEARCH and the query extra.
        val controller = Robolectric.buildActivity(SearchActivity::class.java, Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kotikatu")).setup()
        val activity = controller.get()
        val results = { activity.supportFragmentManager.findFragmentById(R.id.search_page)?.view }
        val searchView = until("search field") { views(activity.window.decorView).filterIsInstance<SearchView>().firstOrNull() }
        // one search field: the activity's menu, not the fragment's copy of it too
        assertEquals(1, views(activity.window.decorView).filterIsInstance<SearchView>().size)
        // Takes the next started intent, checks that its extra named item.first equals
        // item.second, then opens it in MainActivity and waits for the page text. The default
        // checks seriesId "101".
        fun opens(page: String, item: Pair<String, String> = "seriesId" to "101") {
            val intent = until("opened item") { shadowOf(activity).nextStartedActivity }
            assertEquals(item.second, intent.getStringExtra(item.first))
            val opened = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            until(page) { opened.takeIf { shows(it.window.decorView, page) } }
        }
        // Waits until the named row has a card, then clicks that card.
        fun tap(row: String) = until(row) { firstCard(results(), row) }.performClick()
        searchView.setQuery("kotikatu", false)
        tap("Sarjat")
        opens("Kausi 2")
        searchView.setQuery("pohjoisen valo", false)
        tap("Elokuvat")
        opens("Samankaltaisia", "movieId" to "201")
        // the global search's suggestion comes back to the open SearchActivity (singleTop)
        controller.newIntent(suggestionIntent(searchable(SearchActivity::class.java), "101", SearchActivity::class.java))
        opens("Kausi 2")
    }

    /**
     * The television qualifier gives Robolectric a TV UI mode, which sends SearchActivity down its
     * TV path.
     */
    @Test
    @Config(qualifiers = "television")
    fun globalSearchSuggestionOpensTheSeriesDetailsOnTv() {
        val info = searchable(SearchActivity::class.java)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, suggestionIntent(info, "101", SearchActivity::class.java)).setup().get()
        // Read without waiting, so the activity must forward during setup itself.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, info.suggestIntentAction)
        assertEquals(TvSeriesDetailsActivity::class.java.name, started.component!!.className)
        // The id from suggestion data "101" must arrive as the int extra 101; the default 0 would
        // fail the check.
        assertEquals(101, started.getIntExtra("fi.pridarel.ruutu.series_item_id", 0))
        assertEquals(true, activity.isFinishing)
    }
}
