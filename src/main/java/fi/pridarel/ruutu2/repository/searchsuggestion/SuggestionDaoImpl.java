/*
 * Runs SuggestionEntry reads and writes against a RoomDatabase. It offers batch inserts that
 * replace rows with the same id, a delete of every row, and two cursor queries whose column
 * aliases (_id, suggest_text_1 and others) follow Android's search-suggestion column names. The
 * SQL statements are set up once in the constructor and reused. Writes run in transactions on the
 * shared database. replaceAll() runs the interface's default body,
 * SuggestionProvider.DefaultImpls.replaceAll, inside one transaction, so everything it does
 * commits or rolls back together.
 */
package fi.pridarel.ruutu2.repository.searchsuggestion;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.Collections;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SuggestionDaoImpl implements SuggestionProvider {
  // The shared database that every statement and transaction here runs on. Apart from it, the DAO
  // holds only its prepared statements.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SuggestionEntry> __insertionAdapterOfSuggestionEntry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SuggestionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the five values in column order: id, type, display_name, identifier_key, icon. A null
    // getter result is bound as SQL NULL, which the table's NOT NULL columns reject with a
    // constraint error.
    this.__insertionAdapterOfSuggestionEntry = new EntityInsertionAdapter<SuggestionEntry>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: when a row with the same id already exists, it is deleted and the new one
        // inserted, so inserting an entry again updates it instead of failing.
        return "INSERT OR REPLACE INTO `SuggestionEntry` (`id`,`type`,`display_name`,`identifier_key`,`icon`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SuggestionEntry value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getDisplay_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDisplay_name());
        }
        if (value.getIdentifier_key() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIdentifier_key());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
      }
    };
    // Deletes every row of one type. The lower-case suggestionentry names the same table, because
    // SQLite table names ignore case.
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM suggestionentry WHERE type = ?";
        return _query;
      }
    };
    // acquire() hands out this shared compiled statement, and release() returns it for reuse.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM suggestionentry";
        return _query;
      }
    };
  }

  // No type converters are needed, since every column is bound as a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<SuggestionEntry> suggestions) {
    // __db.setTransactionSuccessful() is reached only if the insert does not throw. __db.endTransaction() always runs.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and runs the insert once per entry, in list order. For example, two entries with the
      // same id leave one row that holds the later entry. An empty list writes nothing and still
      // commits.
      __insertionAdapterOfSuggestionEntry.insert(suggestions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    // Room's check that this blocking transaction is not started inside a suspending one.
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and handed back in finally, after __db.endTransaction().
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The returned count of deleted rows is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Cursor queryByPayload(final String payload) {
    // Both placeholders get the same payload, used as a LIKE pattern exactly as given, so callers
    // supply any % wildcards. For example, "ab%" matches rows whose identifier_key or display_name
    // starts with ab, ignoring ASCII case. At most 50 rows are returned.
    final String _sql = "SELECT id AS _id, id as suggest_intent_data_id, display_name AS suggest_text_1, icon AS suggest_icon_2 FROM suggestionentry WHERE identifier_key LIKE ?  or display_name LIKE ? LIMIT 50";
    final int _argCount = 2;
    // Takes a pooled query object sized for two arguments. __db.query() runs it and returns a
    // cursor that the caller owns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null payload binds NULL, and LIKE NULL matches no row, so the cursor comes back empty.
    if (payload == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, payload);
    }
    _argIndex = 2;
    if (payload == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, payload);
    }
    return __db.query(_statement);
  }

  @Override
  public void replaceAll(final List<SuggestionEntry> suggestions) {
    // Calls that DefaultImpls.replaceAll makes on this DAO open their own transactions, which nest
    // inside this one. A failure partway through therefore rolls all of it back and leaves the
    // previous rows in place.
    __db.beginTransaction();
    try {
      SuggestionProvider.DefaultImpls.replaceAll(this, suggestions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Cursor queryByRowId(final String rowId) {
    // Returns at most one row, the one at position rowId, which is used as the OFFSET. For
    // example, "0" gives the first row and "3" the fourth. Unlike queryByPayload, this cursor has
    // no suggest_icon_2 column.
    final String _sql = "SELECT id AS _id, id as suggest_intent_data_id, display_name AS suggest_text_1  FROM suggestionentry LIMIT 1 OFFSET ?";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (rowId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rowId);
    }
    return __db.query(_statement);
  }
}
