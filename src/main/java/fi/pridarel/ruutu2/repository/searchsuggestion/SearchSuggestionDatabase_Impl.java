package fi.pridarel.ruutu2.repository.searchsuggestion;

import androidx.room.p_2;
import androidx.room.v0_2;
import androidx.room.y_2;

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
public final class SearchSuggestionDatabase_Impl extends SearchSuggestionDatabase {
  private volatile SuggestionProvider _suggestionDao;

  @Override
  protected j_2 h(p_2 configuration) {
    // The identity hash in the master-table insert below must equal the first hash passed after
    // this callback. Change both together whenever the schema changes.
    final v0_2 _openCallback = new v0_2(configuration, new v0_2.a_2(2) {
      @Override
      public void a(i_2 db) {
        // The column list and NOT NULL flags here must match the expected column info built in
        // g(). A mismatch makes that check report a schema error.
        db.y("CREATE TABLE IF NOT EXISTS `SuggestionEntry` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `display_name` TEXT NOT NULL, `identifier_key` TEXT NOT NULL, `icon` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.y("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps a single master row even if this runs again.
        db.y("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4558332045d8429189e0828a7df63be7')");
      }

      @Override
      public void b(i_2 db) {
        // Drops only SuggestionEntry, then notifies any registered callbacks. The list in h may be
        // null, in which case the loop is skipped.
        db.y("DROP TABLE IF EXISTS `SuggestionEntry`");
        if (SearchSuggestionDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = SearchSuggestionDatabase_Impl.this.h.size(); _i < _size; _i++) {
            SearchSuggestionDatabase_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      protected void c(i_2 db) {
        if (SearchSuggestionDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = SearchSuggestionDatabase_Impl.this.h.size(); _i < _size; _i++) {
            SearchSuggestionDatabase_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(i_2 db) {
        // The field is set before w(db) and the callbacks run, so they already see the open
        // database.
        SearchSuggestionDatabase_Impl.this.a = db;
        SearchSuggestionDatabase_Impl.this.w(db);
        if (SearchSuggestionDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = SearchSuggestionDatabase_Impl.this.h.size(); _i < _size; _i++) {
            SearchSuggestionDatabase_Impl.this.h.get(_i).c(db);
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
        // Expected schema: id is primary-key position 1, other columns 0, and all are TEXT and not
        // null. It is compared with the live table read from db.
        final HashMap<String, g_2.a_2> _columnsSuggestionEntry = new HashMap<String, g_2.a_2>(5);
        _columnsSuggestionEntry.put("id", new g_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsSuggestionEntry.put("type", new g_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsSuggestionEntry.put("display_name", new g_2.a_2("display_name", "TEXT", true, 0, null, 1));
        _columnsSuggestionEntry.put("identifier_key", new g_2.a_2("identifier_key", "TEXT", true, 0, null, 1));
        _columnsSuggestionEntry.put("icon", new g_2.a_2("icon", "TEXT", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysSuggestionEntry = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesSuggestionEntry = new HashSet<g_2.d_2>(0);
        final g_2 _infoSuggestionEntry = new g_2("SuggestionEntry", _columnsSuggestionEntry, _foreignKeysSuggestionEntry, _indicesSuggestionEntry);
        final g_2 _existingSuggestionEntry = g_2.a(db, "SuggestionEntry");
        // On mismatch, both the expected and found descriptions go into the message, so the
        // differing column is visible.
        if (! _infoSuggestionEntry.equals(_existingSuggestionEntry)) {
          return new v0_2.b_2(false, "SuggestionEntry(fi.pridarel.ruutu2.repository.searchsuggestion.SuggestionEntry).\n"
                  + " Expected:\n" + _infoSuggestionEntry + "\n"
                  + " Found:\n" + _existingSuggestionEntry);
        }
        return new v0_2.b_2(true, null);
      }
    }, "4558332045d8429189e0828a7df63be7", "36cbac701580a931eb0d43e9ddecdfdb");
    final j_2.b_2 _sqliteConfig = j_2.b_2.a(configuration.b)
            .c(configuration.c)
            .b(_openCallback)
            .a();
    final j_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected y_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only SuggestionEntry is listed, with no shadow tables or views. A new entity table would
    // have to be added here.
    return new y_2(this, _shadowTablesMap, _viewTables, "SuggestionEntry");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO declares no converters, so this maps it to an empty list.
    _typeConvertersMap.put(SuggestionProvider.class, SuggestionDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends k2.a_2>> p() {
    final HashSet<Class<? extends k2.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends k2.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<k2.b_2> j(Map<Class<? extends k2.a_2>, k2.a_2> autoMigrationSpecs) {
    // No automatic migrations are declared; this list and the spec set in p() stay empty.
    return Arrays.asList(new k2.b_2[0]);
  }

  @Override
  public SuggestionProvider getSuggestionDao() {
    // Double-checked creation on the volatile field. Locking on this means at most one
    // SuggestionDaoImpl is built.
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
