package fi.pridarel.browsing.data;

import androidx.room.p_2;
import androidx.room.v0_2;
import androidx.room.y_2;

import bookmarks.BookmarkDao;
import bookmarks.BookmarkDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import l2.g_2;

import db.sqlite.i_2;
import db.sqlite.j_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PridarelAppsDatabase_Impl extends PridarelAppsDatabase {
  // Volatile so the unlocked read in getContentDao sees a fully built instance.
  private volatile BookmarkDao favoritesDaoInstance;

  @Override
  public BookmarkDao getContentDao() {
    // The fast path skips the lock once the DAO exists; the second check under the lock stops two
    // racing first callers from each building one.
    if (favoritesDaoInstance != null) {
      return favoritesDaoInstance;
    } else {
      synchronized (this) {
        if(favoritesDaoInstance == null) {
          favoritesDaoInstance = new BookmarkDaoImpl(this);
        }
        return favoritesDaoInstance;
      }
    }
  }

  @Override
  protected y_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // FavoritesItem is the only tracked table, with no shadow tables or views.
    return new y_2(this, _shadowTablesMap, _viewTables, "FavoritesItem");
  }

  @Override
  protected j_2 h(p_2 configuration) {
    final v0_2 _openCallback = new v0_2(configuration, new v0_2.a_2(1) {
      @Override
      public void a(i_2 db) {
        // bookmarkId is the primary key, and all five columns are NOT NULL.
        db.y("CREATE TABLE IF NOT EXISTS `FavoritesItem` (`bookmarkId` TEXT NOT NULL, `contentId` TEXT NOT NULL, `list` TEXT NOT NULL, `type` TEXT NOT NULL, `updated` INTEGER NOT NULL, PRIMARY KEY(`bookmarkId`))");
        db.y("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash is the same string passed as the first hash argument below, so keep the
        // two identical when the schema changes.
        db.y("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8758bf03ea8372633a21601cb8420e23')");
      }

      @Override
      public void b(i_2 db) {
        // The table is dropped before the callbacks in h run, so they see the database without it.
        db.y("DROP TABLE IF EXISTS `FavoritesItem`");
        if (PridarelAppsDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PridarelAppsDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PridarelAppsDatabase_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      protected void c(i_2 db) {
        if (PridarelAppsDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PridarelAppsDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PridarelAppsDatabase_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(i_2 db) {
        // The database is stored in a and passed to w before the callbacks in h run.
        PridarelAppsDatabase_Impl.this.a = db;
        PridarelAppsDatabase_Impl.this.w(db);
        if (PridarelAppsDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PridarelAppsDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PridarelAppsDatabase_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(i_2 db) {
      }

      @Override
      public void f(i_2 db) {
        l2.c_2.b(db);
      }

      @Override
      protected v0_2.b_2 g(i_2 db) {
        // These columns must match the CREATE TABLE statement above, or the comparison below fails
        // on every open.
        final HashMap<String, g_2.a_2> _columnsFavoritesItem = new HashMap<String, g_2.a_2>(5);
        _columnsFavoritesItem.put("bookmarkId", new g_2.a_2("bookmarkId", "TEXT", true, 1, null, 1));
        _columnsFavoritesItem.put("contentId", new g_2.a_2("contentId", "TEXT", true, 0, null, 1));
        _columnsFavoritesItem.put("list", new g_2.a_2("list", "TEXT", true, 0, null, 1));
        _columnsFavoritesItem.put("type", new g_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsFavoritesItem.put("updated", new g_2.a_2("updated", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysFavoritesItem = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesFavoritesItem = new HashSet<g_2.d_2>(0);
        final g_2 _infoFavoritesItem = new g_2("FavoritesItem", _columnsFavoritesItem, _foreignKeysFavoritesItem, _indicesFavoritesItem);
        final g_2 _existingFavoritesItem = g_2.a(db, "FavoritesItem");
        // Any difference in columns, foreign keys or indices yields false, with both the expected
        // and the found shape in the message.
        if (!_infoFavoritesItem.equals(_existingFavoritesItem)) {
          return new v0_2.b_2(false, "FavoritesItem(fi.pridarel.browsing.data.model.FavoritesItem).\n"
                  + " Expected:\n" + _infoFavoritesItem + "\n"
                  + " Found:\n" + _existingFavoritesItem);
        }
        return new v0_2.b_2(true, null);
      }
    }, "8758bf03ea8372633a21601cb8420e23", "e3489683188104561f7f5938f44cf5d8");
    final j_2.b_2 _sqliteConfig = j_2.b_2.a(configuration.b).c(configuration.c).b(_openCallback).a();
    final j_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<k2.b_2> j(Map<Class<? extends k2.a_2>, k2.a_2> autoMigrationSpecs) {
    // No automatic migrations are registered, so this list is always empty.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends k2.a_2>> p() {
    final Set<Class<? extends k2.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends k2.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // BookmarkDao is the only DAO listed, and its converters come from BookmarkDaoImpl.
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
