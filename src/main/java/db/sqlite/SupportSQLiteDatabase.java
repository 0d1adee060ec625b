package db.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

/**
 * Interface to SQLiteDatabase methods.
 */
public interface SupportSQLiteDatabase extends Closeable {

    /**
     * @return The path to the database file.
     */
    String getPath();

    /**
     * Returns whether the database is currently open or not.
     *
     * @return True if the database is open, false otherwise.
     */
    boolean isOpen();

    /**
     * Methods below follow the SQLiteDatabase methods of the same names.
     */
    boolean inTransaction();

    boolean isDbLockedByCurrentThread();

    /**
     * Args fill the ? placeholders of sql in order.
     */
    void execSQL(String sql, Object[] args);

    void execSQL(String sql);

    /**
     * Every begin call must be matched by endTransaction.
     */
    void beginTransaction();

    void beginTransactionNonExclusive();

    /**
     * The work is committed only if setTransactionSuccessful was called first. Otherwise it is
     * rolled back.
     */
    void endTransaction();

    /**
     * Call no more statements between this and endTransaction.
     */
    void setTransactionSuccessful();

    /**
     * Runs the given SQL and returns a {@link Cursor} over the result set.
     *
     * @param query The Query to execute
     * @return A {@link Cursor} over the result set.
     */
    Cursor rawQuery(String query);

    /**
     * Runs the provided query and returns a {@link Cursor} over the result set.
     *
     * @param query A {@link SupportSQLiteQuery} that has SQL and binding arguments.
     * @return A {@link Cursor} over the result set.
     */
    Cursor query(SupportSQLiteQuery query);

    /**
     * Runs the provided query and returns a {@link Cursor} over the result set.
     *
     * @param query             A {@link SupportSQLiteQuery} that has SQL and binding arguments.
     * @param cancellationSignal A {@link CancellationSignal} to cancel the operation in
     *                          progress.
     * @return A {@link Cursor} over the result set.
     */
    Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal);

    /**
     * Compiles the given SQL statement.
     *
     * @param sql The SQL statement to compile.
     * @return The compiled statement.
     */
    SupportSQLiteStatement compileStatement(String sql);

    /**
     * Gets the list of attached databases.
     *
     * @return The list of attached databases.
     */
    List<Pair<String, String>> getAttachedDbs();

}
