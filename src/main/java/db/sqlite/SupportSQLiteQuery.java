package db.sqlite;

/**
 * A simple query contract to run on {@link SupportSQLiteDatabase}.
 */
public interface SupportSQLiteQuery {

    /**
     * The SQL query. This query can have placeholders(?) for bind arguments.
     *
     * @return The SQL query to compile.
     */
    String getSql();

    /**
     * Callback to bind the query parameters to the compiled statement.
     *
     * @param statement The compiled statement.
     */
    void bindTo(SupportSQLiteProgram statement);

}
