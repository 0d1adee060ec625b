/*
 * Gets the bookmark DAO from the given database through the DatabaseModule instance, rejecting a
 * null result.
 */
package modules;

import bookmarks.BookmarkDao;
import fi.pridarel.browsing.data.PridarelAppsDatabase;

import dagger.internal.Preconditions;

public final class BookmarkDaoFactory {
  public static BookmarkDao provide(DatabaseModule instance, PridarelAppsDatabase db) {
    return Preconditions.checkNotNullFromProvides(instance.provideBookmarkDao(db));
  }
}
