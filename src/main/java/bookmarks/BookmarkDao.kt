/*
 * Declares the storage operations for bookmarks, with one default method that replaces every
 * stored row with a given list.
 */
package bookmarks

import kotlinx.coroutines.flow.Flow

/**
 * Data access object for reading and writing [Bookmark] entities
 */
interface BookmarkDao {
    /**
     * Clears first and then inserts, so the stored set ends up equal to items; an empty list
     * leaves nothing stored.
     */
    fun saveAll(items: List<Bookmark>) {
        clear()
        insertAll(items)
    }

    fun observeAll(): Flow<List<Bookmark>>

    fun insert(bookmark: Bookmark)

    suspend fun findByContentId(contentId: String): List<Bookmark>

    fun insertAll(bookmarks: List<Bookmark>)

    suspend fun countBookmark(bookmarkId: String): Int

    suspend fun delete(contentId: String)

    fun clear()
}
