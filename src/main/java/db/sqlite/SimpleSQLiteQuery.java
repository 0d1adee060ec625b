package db.sqlite;

/**
 * A simple query wrapper to wrap basic queries (hardcoded strings)
 */
public final class SimpleSQLiteQuery implements SupportSQLiteQuery {
    private final String query;
    private final Object[] bindArgs;

    /**
     * Creates a basic query with no bind arguments.
     *
     * @param query The SQL query to execute. Might contain bind arguments.
     */
    public SimpleSQLiteQuery(String query) {
        this(query, null);
    }

    /**
     * Creates a SQL query with the sql and the bind arguments.
     *
     * @param query    The query string, which can contain bind arguments or not.
     * @param bindArgs The list of bind arguments that should be set on the query.
     */
    public SimpleSQLiteQuery(String query, Object[] bindArgs) {

        this.query = query;
        // The array is kept as given. Null means no arguments are bound.
        this.bindArgs = bindArgs;
    }

    /**
     * Float widens to double, and Integer, Short and Byte widen to long. Any other type throws
     * IllegalArgumentException.
     */
    private static void bindArgument(SupportSQLiteProgram stmt, int index, Object arg) {
        if (arg == null) {
            stmt.bindNull(index);
        } else if (arg instanceof byte[]) {
            stmt.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            stmt.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            stmt.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            stmt.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            stmt.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            stmt.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            stmt.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            stmt.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            // Booleans are bound as integers on SQLite
            Boolean value = (Boolean) arg;
            // true binds 1 and false binds 0.
            stmt.bindLong(index, value ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                    + " Supported types: null, byte[], float, double, long, int, short, byte,"
                    + " string");
        }
    }

    /**
     * Placeholders are 1-based, so element i binds to index i + 1. A null element binds SQL NULL.
     */
    public static void bind(SupportSQLiteProgram stmt, Object[] bindArgs) {
        if (bindArgs == null) {
            return;
        }
        final int limit = bindArgs.length;
        for (int i = 0; i < limit; i++) {
            final Object arg = bindArgs[i];
            bindArgument(stmt, i + 1, arg);
        }
    }

    @Override
    public String getSql() {
        return query;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        bind(statement, bindArgs);
    }
}
