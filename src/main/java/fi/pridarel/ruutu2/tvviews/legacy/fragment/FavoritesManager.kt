/*
 * observeFavorites turns the bookmark flow into an Observable of series ids delivered on the main
 * thread. Content ids that are not numeric are dropped. addFavorite and removeFavorite start
 * bookmark writes in the background and return at once; their effect reaches callers only through
 * the favourites flow.
 */
package fi.pridarel.ruutu2.tvviews.legacy.fragment

import fi.pridarel.browsing.bookmark.BookmarkRepository
import fi.pridarel.browsing.bookmark.BookmarkType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asObservable
import logging.ErrorLog

/** The series favourites of the TV details, kept in [BookmarkRepository]. */
class FavoritesManager(private val bookmarks: BookmarkRepository) {

    /** The ids of the favourite series, on the main thread. */
    fun observeFavorites(): Observable<List<Int>> =
        bookmarks.getFavoritesFlow().map { list -> list.mapNotNull { it.contentId.toIntOrNull() } }
            .asObservable().observeOn(AndroidSchedulers.mainThread())

    /**
     * The id is stored as its decimal string, which observeFavorites parses back to an Int.
     */
    fun addFavorite(id: Int) = update { bookmarks.addBookmark("$id", BookmarkType.SERIES) }

    /**
     * Removes every favourite bookmark found for the id, so duplicates go too.
     */
    fun removeFavorite(id: Int) = update { bookmarks.getFavorites("$id").forEach { bookmarks.removeFavorite(it) } }

    private fun update(request: suspend () -> Unit) {
        // Each call makes a new scope tied to no lifecycle, so the write goes on after the screen
        // closes; failures are only reported.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                request()
            } catch (e: Exception) {
                ErrorLog.report("Updating favourites failed", e)
            }
        }
    }
}
