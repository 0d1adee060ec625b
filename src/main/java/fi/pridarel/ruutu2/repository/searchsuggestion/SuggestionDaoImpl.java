package fi.pridarel.ruutu2.repository.searchsuggestion;

import android.database.Cursor;

import androidx.room.s_2;
import androidx.room.t0_2;
import androidx.room.w0_2;
import androidx.room.z0_2;

import java.util.Collections;
import java.util.List;

import db.sqlite.m_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SuggestionDaoImpl implements SuggestionProvider {
  private final t0_2 __db;

  private final s_2<SuggestionEntry> __insertionAdapterOfSuggestionEntry;

  private final z0_2 __preparedStmtOfDeleteByType;

  private final z0_2 __preparedStmtOfDeleteAll;

  public SuggestionDaoImpl(t0_2 __db) {
    this.__db = __db;
    // Five placeholders bind id, type, display_name, identifier_key and icon, in that order. OR
    // REPLACE makes an entry whose id already exists overwrite that row.
    this.__insertionAdapterOfSuggestionEntry = new s_2<SuggestionEntry>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `SuggestionEntry` (`id`,`type`,`display_name`,`identifier_key`,`icon`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void g(m_2 stmt, SuggestionEntry value) {
        // Each getter is checked for null separately. Positions 1–5 must follow the column order
        // in the INSERT text.
        if (value.getId() == null) {
          stmt.S0(1);
        } else {
          stmt.x0(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.S0(2);
        } else {
          stmt.x0(2, value.getType());
        }
        if (value.getDisplayName() == null) {
          stmt.S0(3);
        } else {
          stmt.x0(3, value.getDisplayName());
        }
        if (value.getIdentifierKey() == null) {
          stmt.S0(4);
        } else {
          stmt.x0(4, value.getIdentifierKey());
        }
        if (value.getIcon() == null) {
          stmt.S0(5);
        } else {
          stmt.x0(5, value.getIcon());
        }
      }
    };
    this.__preparedStmtOfDeleteByType = new z0_2(__db) {
      @Override
      public String d() {
        // SQLite table names are case-insensitive, so suggestionentry names the SuggestionEntry
        // table.
        final String _query = "DELETE FROM suggestionentry WHERE type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new z0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM suggestionentry";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<SuggestionEntry> suggestions) {
    // __db.D() is reached only if the insert does not throw. __db.i() always runs.
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfSuggestionEntry.h(suggestions);
      __db.D();
    } finally {
      __db.i();
    }
  }

  @Override
  public void clearAll() {
    __db.d();
    // The statement is taken before the transaction and handed back in finally, after __db.i().
    final m_2 _stmt = __preparedStmtOfDeleteAll.a();
    __db.e();
    try {
      _stmt.B();
      __db.D();
    } finally {
      __db.i();
      __preparedStmtOfDeleteAll.f(_stmt);
    }
  }

  @Override
  public Cursor queryByPayload(final String payload) {
    // The aliases are Android search-suggestion column names, and _id is required by cursor
    // adapters. The same payload fills both LIKE slots, so wildcards must come from the caller.
    // LIMIT 50 caps the rows.
    final String _sql = "SELECT id AS _id, id as suggest_intent_data_id, display_name AS suggest_text_1, icon AS suggest_icon_2 FROM suggestionentry WHERE identifier_key LIKE ?  or display_name LIKE ? LIMIT 50";
    final int _argCount = 2;
    final w0_2 _statement = w0_2.d(_sql, _argCount);
    int _argIndex = 1;
    if (payload == null) {
      _statement.S0(_argIndex);
    } else {
      _statement.x0(_argIndex, payload);
    }
    _argIndex = 2;
    if (payload == null) {
      _statement.S0(_argIndex);
    } else {
      _statement.x0(_argIndex, payload);
    }
    // The caller owns the returned Cursor and must close it.
    return __db.B(_statement);
  }

  @Override
  public void replaceAll(final List<SuggestionEntry> suggestions) {
    // Everything resetEntries does through this DAO runs inside this one outer transaction.
    __db.e();
    try {
      SuggestionProvider.SuggestionUpdater.resetEntries(this, suggestions);
      __db.D();
    } finally {
      __db.i();
    }
  }

  @Override
  public Cursor queryByRowId(final String rowId) {
    // rowId is an OFFSET, not an id. Without ORDER BY the row order is unspecified: "3" skips
    // three rows and returns the fourth. The value must convert to an integer.
    final String _sql = "SELECT id AS _id, id as suggest_intent_data_id, display_name AS suggest_text_1  FROM suggestionentry LIMIT 1 OFFSET ?";
    final int _argCount = 1;
    final w0_2 _statement = w0_2.d(_sql, _argCount);
    int _argIndex = 1;
    if (rowId == null) {
      _statement.S0(_argIndex);
    } else {
      _statement.x0(_argIndex, rowId);
    }
    return __db.B(_statement);
  }
}
