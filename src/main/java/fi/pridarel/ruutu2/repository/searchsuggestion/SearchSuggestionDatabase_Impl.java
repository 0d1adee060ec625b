/*
 * Room database implementation that holds one table, SuggestionEntry, at schema version 1.
 * createOpenHelper() wires a RoomOpenHelper delegate that creates, drops, opens and validates that
 * table, then hands the result to the SQLite open-helper factory from the Room configuration. The
 * invalidation tracker watches only SuggestionEntry. getSuggestionDao() builds one
 * SuggestionDaoImpl per database instance on first use, and that DAO runs its statements through
 * this object.
 */
package fi.pridarel.ruutu2.repository.searchsuggestion;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;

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
public final class SearchSuggestionDatabase_Impl extends SearchSuggestionDatabase {
  // Volatile, so the unlocked null check in getSuggestionDao() sees a DAO that another thread has
  // fully built. It is null until the first call.
  private volatile SuggestionProvider _suggestionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. The hash strings after the delegate are what
    // RoomOpenHelper checks against room_master_table when the file is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The column list and NOT NULL flags here must match the expected column info built in
        // onValidateSchema(). A mismatch makes that check report a schema error.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SuggestionEntry` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `display_name` TEXT NOT NULL, `identifier_key` TEXT NOT NULL, `icon` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same string passed first to RoomOpenHelper below, so a
        // freshly created file passes the open-time check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4558332045d8429189e0828a7df63be7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only SuggestionEntry, then notifies any registered callbacks. mCallbacks may be
        // null, in which case the loop is skipped.
        db.execSQL("DROP TABLE IF EXISTS `SuggestionEntry`");
        if (SearchSuggestionDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SearchSuggestionDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SearchSuggestionDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Runs each registered callback's onCreate in list order, and is skipped when no callbacks
        // were registered.
        if (SearchSuggestionDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SearchSuggestionDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SearchSuggestionDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The field is set before internalInitInvalidationTracker(db) and the callbacks run, so they already see the open
        // database.
        SearchSuggestionDatabase_Impl.this.mDatabase = db;
        SearchSuggestionDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (SearchSuggestionDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SearchSuggestionDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SearchSuggestionDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // After any migration, drops the full-text-search sync triggers that Room keeps.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected layout: five TEXT columns, all NOT NULL. The fourth argument is the primary-key
        // position: 1 for id and 0 for the other columns.
        final HashMap<String, TableInfo.Column> _columnsSuggestionEntry = new HashMap<String, TableInfo.Column>(5);
        _columnsSuggestionEntry.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsSuggestionEntry.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsSuggestionEntry.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, 1));
        _columnsSuggestionEntry.put("identifier_key", new TableInfo.Column("identifier_key", "TEXT", true, 0, null, 1));
        _columnsSuggestionEntry.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, 1));
        // Both sets are empty, so the expected table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSuggestionEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSuggestionEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSuggestionEntry = new TableInfo("SuggestionEntry", _columnsSuggestionEntry, _foreignKeysSuggestionEntry, _indicesSuggestionEntry);
        // Reads the columns, foreign keys and indices that the opened file actually has, for
        // comparison with the expected description above.
        final TableInfo _existingSuggestionEntry = TableInfo.read(db, "SuggestionEntry");
        if (! _infoSuggestionEntry.equals(_existingSuggestionEntry)) {
          // The message gives the expected description and then the one found, so the differing
          // column can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "SuggestionEntry(fi.pridarel.ruutu2.repository.searchsuggestion.SuggestionEntry).\n"
                  + " Expected:\n" + _infoSuggestionEntry + "\n"
                  + " Found:\n" + _existingSuggestionEntry);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4558332045d8429189e0828a7df63be7", "36cbac701580a931eb0d43e9ddecdfdb");
    // The configuration carries only the database name and the open callback above. The actual
    // helper comes from the factory in the Room configuration, so this class does not choose the
    // SQLite backend.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database allows main-thread queries, because the delete
    // and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete commits as one step, or endTransaction() rolls it back if it throws.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SuggestionEntry`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint copies logged pages into the main
      // file. The cursor is closed at once because only this side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when a caller's outer
      // transaction is still open around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no FTS shadow tables and no views, both maps are empty. Writes to SuggestionEntry
    // notify observers registered with the tracker.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SuggestionEntry");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps the DAO interface to the type converters it needs; SuggestionDaoImpl reports none.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SuggestionProvider.class, SuggestionDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared; this list and the spec set in getRequiredAutoMigrationSpecs() stay empty.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public SuggestionProvider getSuggestionDao() {
    // Fast path with no lock. The locked re-check below stops two threads from each building a DAO
    // on the first call.
    if (_suggestionDao != null) {
      return _suggestionDao;
    } else {
      synchronized(this) {
        if(_suggestionDao == null) {
          _suggestionDao = new SuggestionDaoImpl(this);
        }
        return _suggestionDao;
      }
    }
  }
}
