package modules

import android.content.Context
import androidx.room.Room
import bookmarks.BookmarkDao
import fi.pridarel.browsing.data.PridarelAppsDatabase

class DatabaseModule {
  /**
   * Every call builds a new database instance over the same "pridarel_apps_database" file.
   */
  fun provideDatabase(applicationContext: Context): PridarelAppsDatabase {
    return Room.databaseBuilder(
      applicationContext, PridarelAppsDatabase::class.java,
      "pridarel_apps_database"
    ).build()
  }

  fun provideBookmarkDao(db: PridarelAppsDatabase): BookmarkDao {
    return db.getContentDao()
  }
}
