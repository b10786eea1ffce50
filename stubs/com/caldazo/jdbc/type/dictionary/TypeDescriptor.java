/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.type.dictionary;

import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * A column type: its name in the DDL, its java.sql.Types code, and how its
 * values are written as SQL literals, bound to statements and read back.
 */
public class TypeDescriptor {

    public static final TypeDescriptor NUMBER = new TypeDescriptor("NUMBER", Types.NUMERIC);
    public static final TypeDescriptor DATE = new TypeDescriptor("DATE", Types.TIMESTAMP);
    public static final TypeDescriptor TIMESTAMP = new TypeDescriptor("TIMESTAMP", Types.TIMESTAMP);

    private final String typeName;
    private final int code;

    protected TypeDescriptor(String typeName, int code) {
        this.typeName = typeName;
        this.code = code;
    }

    /**
     * @return the type of that name (VARCHAR, NUMBER, DATE or TIMESTAMP), or
     *         of a JDBC name the spooler binds, with its java.sql.Types code
     */
    public static TypeDescriptor forName(String name) {
        switch (name.toUpperCase()) {
            case "VARCHAR":
            case "VARCHAR2":
                return VarcharType.getVarcharType();
            case "NUMBER":
                return NUMBER;
            case "DATE":
                return DATE;
            case "TIMESTAMP":
                return TIMESTAMP;
            case "INTEGER":
            case "BIGINT":
            case "SMALLINT":
            case "REAL":
            case "DOUBLE":
            case "DECIMAL":
                JDBCType type = JDBCType.valueOf(name.toUpperCase());
                return new TypeDescriptor(type.getName(), type.getVendorTypeNumber());
            default:
                throw new IllegalArgumentException("Unknown field type: " + name);
        }
    }

    public String getTypeName() {
        return typeName;
    }

    public int getTypeSQLCode() {
        return code;
    }

    /**
     * @return the value as an SQL literal
     */
    public String formatForSQLStatement(Object value) {
        if (value == null) {
            return "NULL";
        }
        switch (code) {
            case Types.VARCHAR:
                return "'" + value.toString().replace("'", "''") + "'";
            case Types.TIMESTAMP:
                return "TIMESTAMP '" + toSQL(value) + "'";
            default:
                return value.toString();
        }
    }

    public void bind(PreparedStatement statement, int index, Object value) throws SQLException {
        if (value == null) {
            statement.setNull(index, code);
        } else {
            statement.setObject(index, toSQL(value), code);
        }
    }

    /**
     * @return the value of the column in the current row
     */
    public Object getTypedResult(ResultSet results, String column) throws SQLException {
        return results.getObject(column);
    }

    private static Object toSQL(Object value) {
        if (value instanceof java.util.Date && !(value instanceof Timestamp)) {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        return value;
    }
}
