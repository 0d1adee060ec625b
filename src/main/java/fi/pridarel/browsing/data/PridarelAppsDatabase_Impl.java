/*
 * Implements the Room database for one table, FavoritesItem, and hands out a single
 * BookmarkDaoImpl bound to it. createOpenHelper wraps a RoomOpenHelper delegate at schema version
 * 1 that creates, drops and checks that table and relays lifecycle events to mCallbacks. On open,
 * the delegate also stores the database and starts the invalidation tracker, which watches only
 * FavoritesItem. clearAllTables empties the table in a transaction, then checkpoints the
 * write-ahead log and vacuums.
 */
package fi.pridarel.browsing.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;

import bookmarks.BookmarkDao;
import bookmarks.BookmarkDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PridarelAppsDatabase_Impl extends PridarelAppsDatabase {
  // Volatile so that a thread taking the unlocked fast path in getContentDao sees a fully built
  // DAO, not a partly constructed one.
  private volatile BookmarkDao favoritesDaoInstance;

  @Override
  public BookmarkDao getContentDao() {
    if (favoritesDaoInstance != null) {
      return favoritesDaoInstance;
    } else {
      synchronized (this) {
        // Checked again under the lock, because two threads that both saw null at the first check
        // would otherwise each build their own DAO.
        if(favoritesDaoInstance == null) {
          favoritesDaoInstance = new BookmarkDaoImpl(this);
        }
        return favoritesDaoInstance;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless main-thread queries were allowed, since the
    // delete and VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FavoritesItem`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if the DELETE throws; because setTransactionSuccessful was then never reached,
      // the transaction rolls back and the rows remain.
      super.endTransaction();
      // The checkpoint and VACUUM also run after a failed delete; VACUUM is skipped while a
      // caller's outer transaction is still open, because SQLite does not allow it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views are mapped, so FavoritesItem is the only table tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FavoritesItem");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version; changing the table's shape needs a higher version plus a
    // migration or a destructive fallback.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `FavoritesItem` (`bookmarkId` TEXT NOT NULL, `contentId` TEXT NOT NULL, `list` TEXT NOT NULL, `type` TEXT NOT NULL, `updated` INTEGER NOT NULL, PRIMARY KEY(`bookmarkId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE lets a rerun overwrite the row under id 42 instead of failing on the key; the
        // literal equals the first hash passed to RoomOpenHelper below, which it is checked
        // against on open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8758bf03ea8372633a21601cb8420e23')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // The table is dropped before the callbacks in mCallbacks run, so they see the database without it.
        db.execSQL("DROP TABLE IF EXISTS `FavoritesItem`");
        // mCallbacks may be null when none were registered; the size is read once, before the loop
        // starts.
        if (PridarelAppsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PridarelAppsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PridarelAppsDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (PridarelAppsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PridarelAppsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PridarelAppsDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database is stored in mDatabase and passed to internalInitInvalidationTracker before the callbacks run.
        PridarelAppsDatabase_Impl.this.mDatabase = db;
        PridarelAppsDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (PridarelAppsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PridarelAppsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PridarelAppsDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Removes FTS sync triggers after a migration; createAllTables creates no FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsFavoritesItem = new HashMap<String, TableInfo.Column>(5);
        // The fourth argument is the column's position in the primary key: 1 for bookmarkId and 0
        // for the four columns outside the key.
        _columnsFavoritesItem.put("bookmarkId", new TableInfo.Column("bookmarkId", "TEXT", true, 1, null, 1));
        _columnsFavoritesItem.put("contentId", new TableInfo.Column("contentId", "TEXT", true, 0, null, 1));
        _columnsFavoritesItem.put("list", new TableInfo.Column("list", "TEXT", true, 0, null, 1));
        _columnsFavoritesItem.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsFavoritesItem.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoritesItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoritesItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoritesItem = new TableInfo("FavoritesItem", _columnsFavoritesItem, _foreignKeysFavoritesItem, _indicesFavoritesItem);
        final TableInfo _existingFavoritesItem = TableInfo.read(db, "FavoritesItem");
        // If, for example, updated were stored as TEXT, equals fails and the result carries both
        // descriptions, which RoomOpenHelper raises as an error.
        if (!_infoFavoritesItem.equals(_existingFavoritesItem)) {
          return new RoomOpenHelper.ValidationResult(false, "FavoritesItem(bookmarks.Bookmark).\n"
                  + " Expected:\n" + _infoFavoritesItem + "\n"
                  + " Found:\n" + _existingFavoritesItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8758bf03ea8372633a21601cb8420e23", "e3489683188104561f7f5938f44cf5d8");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The helper comes from the configured factory, so creating, opening and migrating all pass
    // through _openCallback under configuration.name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Reports, keyed by BookmarkDao, the converter classes that BookmarkDaoImpl declares it needs.
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
