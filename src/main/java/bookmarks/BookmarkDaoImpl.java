/*
 * Room access to the FavoritesItem table. insert, insertAll and clear block the calling thread,
 * each in its own transaction; delete, findByContentId and countBookmark are suspend calls run
 * through CoroutinesRoom; observeAll emits the whole table again whenever it changes. Each write
 * acquires a shared prepared statement, runs it in a transaction and releases it in finally, and
 * row queries map through __readBookmarks.
 */
package bookmarks;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDaoImpl implements BookmarkDao {
  private final RoomDatabase __db;

  // Inserts use INSERT OR REPLACE, so a bookmark whose bookmarkId already exists overwrites the
  // old row instead of failing.
  private final EntityInsertionAdapter<Bookmark> __insertionAdapterOfBookmark;

  // A SharedSQLiteStatement reuses one compiled statement; each acquire must be paired with a
  // release so it can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public BookmarkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FavoritesItem` (`bookmarkId`,`contentId`,`list`,`type`,`updated`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        // Indexes are 1-based and follow the column list of the INSERT in order.
        stmt.bindString(1, value.getBookmarkId());
        stmt.bindString(2, value.getContentId());
        stmt.bindString(3, value.getList());
        stmt.bindString(4, value.getType());
        stmt.bindLong(5, value.getUpdated());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM FavoritesItem WHERE contentId = ?";
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM FavoritesItem";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final Bookmark bookmark) {
    // Throws when called on a thread that is running a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookmark.insert(bookmark);
      // Without this mark, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<Bookmark> bookmarks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in one transaction, so a failure part way leaves none of them written.
      __insertionAdapterOfBookmark.insert(bookmarks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement is returned
    // even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public Object delete(final String contentId, final Continuation<? super Unit> $completion) {
    // The true flag asks Room to run the callable inside a transaction, off the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        // Every row with this contentId goes, across all lists and bookmark ids.
        _stmt.bindString(1, contentId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Bookmark>> observeAll() {
    // The statement has no arguments and is re-run on each table change, so it stays acquired
    // until the callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FavoritesItem", 0);
    // Room re-runs the callable whenever FavoritesItem is written and emits the fresh full list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"FavoritesItem"}, new Callable<List<Bookmark>>() {
      @Override
      public List<Bookmark> call() {
        return __readBookmarks(DBUtil.query(__db, _statement, false, null));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object findByContentId(final String contentId, final Continuation<? super List<Bookmark>> $completion) {
    // Returns a list because bookmarkId, not contentId, is the key, so one content can have
    // several rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FavoritesItem WHERE contentId = ?", 1);
    _statement.bindString(1, contentId);
    // Lets cancelling the coroutine interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Bookmark>>() {
      @Override
      public List<Bookmark> call() {
        try {
          return __readBookmarks(DBUtil.query(__db, _statement, false, _cancellationSignal));
        } finally {
          // A one-shot query, so it is released right after reading.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object countBookmark(final String bookmarkId, final Continuation<? super Integer> $completion) {
    // With bookmarkId as the primary key, the count is 0 or 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM FavoritesItem WHERE bookmarkId = ?", 1);
    _statement.bindString(1, bookmarkId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // Falls back to 0 if the cursor has no row.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Maps each row to a Bookmark by column name and closes the cursor on every path, including when
  // getColumnIndexOrThrow finds a column missing.
  private static List<Bookmark> __readBookmarks(final Cursor _cursor) {
    try {
      final int _cursorIndexOfBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarkId");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfList = CursorUtil.getColumnIndexOrThrow(_cursor, "list");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      // Sized from the row count so the list does not regrow.
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new Bookmark(_cursor.getString(_cursorIndexOfBookmarkId), _cursor.getString(_cursorIndexOfContentId),
            _cursor.getString(_cursorIndexOfList), _cursor.getString(_cursorIndexOfType), _cursor.getLong(_cursorIndexOfUpdated)));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
