/*
 * Room database that exposes the bookmark DAO through getContentDao.
 */
package fi.pridarel.browsing.data

import androidx.room.RoomDatabase

import bookmarks.BookmarkDao

abstract class PridarelAppsDatabase: RoomDatabase() {
    abstract fun getContentDao(): BookmarkDao
}
