/*
 * A locally stored favourite, built from a server response item with its update time turned into
 * epoch milliseconds.
 */
package bookmarks

import androidx.room.Entity
import androidx.room.PrimaryKey
import fi.pridarel.browsing.bookmark.BookmarkResponseItem
import fi.pridarel.browsing.bookmark.BookmarkType
import org.joda.time.Instant

/** A favourite kept locally, in the FavoritesItem table of PridarelAppsDatabase. */
@Entity(tableName = "FavoritesItem")
data class Bookmark(
    @PrimaryKey
    val bookmarkId: String,
    val contentId: String,
    val list: String,
    val type: String,
    val updated: Long,
) {
    /**
     * Computed from the stored type string on each read; it is not a column.
     */
    val bookmarkType: BookmarkType get() = BookmarkType.fromValue(type)

    companion object {
        // item.updated must be an ISO-8601 instant, or Instant.parse throws.
        fun fromResponse(item: BookmarkResponseItem) =
            Bookmark(item.id, item.content.id, item.list, item.content.type, Instant.parse(item.updated).millis)
    }
}
