/*
 * Binds typed values to numbered statement parameters; SimpleSQLiteQuery.bind numbers its
 * arguments from 1, not 0.
 */
package db.sqlite;

import java.io.Closeable;

public interface SupportSQLiteProgram extends Closeable {

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void bindNull(int index);

}
