/*
 * Extends a bindable program with running it as an update/delete or as an insert.
 */
package db.sqlite;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {

    int executeUpdateDelete();

    long executeInsert();

}
