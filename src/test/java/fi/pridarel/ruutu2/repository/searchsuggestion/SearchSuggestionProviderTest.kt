/*
 * Checks that SearchSuggestionProvider answers a search-suggestion query from its Room database.
 * The test application acts as the Hilt component: it implements GeneratedComponentManager and
 * hands out an object that is also a SearchSuggestionProvider.DatabaseProvider. This way the
 * provider reaches the same in-memory database the test fills.
 */
package fi.pridarel.ruutu2.repository.searchsuggestion

import android.app.Application
import android.app.SearchManager
import android.net.Uri
import androidx.room.Room
import com.thirdpresence.ruutu.R
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = SearchSuggestionProviderTest.App::class)
class SearchSuggestionProviderTest {
    /** Hands the provider its database through the entry point, as the app component does. */
    class App : Application(), GeneratedComponentManager<Any> {
        /**
         * lazy, so the test and every provider lookup share one in-memory database. Main-thread
         * queries are allowed because the test calls the DAO and the provider on the main thread.
         */
        val database by lazy {
            Room.inMemoryDatabaseBuilder(this, SearchSuggestionDatabase::class.java).allowMainThreadQueries().build()
        }

        /**
         * Each call returns a new object, but all of them return the same database.
         */
        override fun generatedComponent(): Any = object : GeneratedComponent, SearchSuggestionProvider.DatabaseProvider {
            override fun getDatabase() = database
        }
    }

    @Test
    fun suggestionQueryAnswersMatchingStoredRows() {
        val app = RuntimeEnvironment.getApplication() as App
        app.database.getSuggestionDao().replaceAll(listOf(
            SuggestionEntry("s1", "SERIES", "Uutiset", "uutiset", ""),
            SuggestionEntry("v2", "VIDEO", "Salatut elämät", "salatut-elamat", "file:///logo.png"),
        ))
        val authority = app.getString(R.string.search_suggest_authority)
        // Creates the provider under the authority read from resources, the same one the query URI
        // uses.
        Robolectric.buildContentProvider(SearchSuggestionProvider::class.java).create(authority)
        val uri = Uri.parse("content://$authority/${SearchManager.SUGGEST_URI_PATH_QUERY}")

        // The term goes in as the first selection argument. SALATUT in capitals is expected to
        // match only the v2 row, whose title is Salatut elämät.
        app.contentResolver.query(uri, null, null, arrayOf("SALATUT"), null)!!.use { cursor ->
            assertEquals(1, cursor.count)
            cursor.moveToFirst()
            // The row's id is expected in the intent data id column, its title in text 1 and its
            // logo in icon 2.
            assertEquals("v2", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)))
            assertEquals("Salatut elämät", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)))
            assertEquals("file:///logo.png", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_2)))
        }
        // A word in neither row is expected to give an empty cursor.
        app.contentResolver.query(uri, null, null, arrayOf("urheilu"), null)!!.use { assertEquals(0, it.count) }
    }
}
