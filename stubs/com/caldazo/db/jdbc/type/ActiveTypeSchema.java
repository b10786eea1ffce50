/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.type;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The database object types of the logical type names, as session files
 * declare them.
 */
public final class ActiveTypeSchema {

    private static final ActiveTypeSchema schema = new ActiveTypeSchema();

    private final Map<String, String> sqlNames = new HashMap<>();

    public static ActiveTypeSchema getActiveTypeSchema() {
        return schema;
    }

    public synchronized void add(String logicalType, String sqlName) {
        sqlNames.put(logicalType, sqlName);
    }

    public synchronized String resolveSQLName(String logicalType) throws SQLException {
        String sqlName = sqlNames.get(logicalType);
        if (sqlName == null) {
            throw new SQLException("No SQL type for " + logicalType);
        }
        return sqlName;
    }
}
