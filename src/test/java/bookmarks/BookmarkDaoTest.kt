package bookmarks

import android.app.Application
import fi.pridarel.browsing.bookmark.BookmarkResponseItem
import fi.pridarel.browsing.bookmark.Content
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import modules.DatabaseModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookmarkDaoTest {
    private val module = DatabaseModule()
    private val dao = module.provideBookmarkDao(module.provideDatabase(RuntimeEnvironment.getApplication()))

    @Test
    fun favouriteIsStoredReadBackAndRemoved() = runBlocking(Dispatchers.IO) {
        val favourite = Bookmark.fromResponse(
            BookmarkResponseItem("ruutu", Content("123", "series"), "2024-01-01T10:00:00Z", "b1", "my_list", "2024-01-02T10:00:00Z")
        )
        dao.insert(favourite)

        assertEquals(listOf(favourite), dao.findByContentId("123"))
        assertEquals(listOf(favourite), dao.observeAll().first())

        dao.delete("123")
        assertEquals(emptyList<Bookmark>(), dao.findByContentId("123"))
        assertEquals(emptyList<Bookmark>(), dao.observeAll().first())
    }
}
