/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.procedure;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stored procedure or function, called with its arguments by parameter
 * name, as the database's meta data names them; its OUT parameters and its
 * return value come back by name.
 */
public class StoredProcedure {

    private final Connection connection;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Integer> kinds = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();

    public StoredProcedure(Connection connection, String name) throws SQLException {
        this.connection = connection;
        this.name = name;
        try (ResultSet columns = connection.getMetaData().getProcedureColumns(null, null, name.toUpperCase(), null)) {
            while (columns.next()) {
                int kind = columns.getInt("COLUMN_TYPE");
                int at = kind == DatabaseMetaData.procedureColumnReturn ? 0 : names.size();
                names.add(at, columns.getString("COLUMN_NAME"));
                kinds.add(at, kind);
                types.add(at, columns.getInt("DATA_TYPE"));
            }
        }
        if (names.isEmpty()) {
            throw new SQLException("Unknown stored procedure: " + name);
        }
    }

    /**
     * @return the OUT values and the return value, by name
     */
    public Map execute(Map arguments) throws SQLException {
        boolean function = kinds.get(0) == DatabaseMetaData.procedureColumnReturn;
        StringBuilder call = new StringBuilder(function ? "{? = call " : "{call ").append(name).append('(');
        for (int i = function ? 1 : 0; i < names.size(); i++) {
            call.append(i > (function ? 1 : 0) ? ",?" : "?");
        }
        try (CallableStatement statement = connection.prepareCall(call.append(")}").toString())) {
            for (int i = 0; i < names.size(); i++) {
                int kind = kinds.get(i);
                if (kind == DatabaseMetaData.procedureColumnIn || kind == DatabaseMetaData.procedureColumnInOut) {
                    statement.setObject(i + 1, argument(arguments, names.get(i)));
                }
                if (kind != DatabaseMetaData.procedureColumnIn) {
                    statement.registerOutParameter(i + 1, types.get(i));
                }
            }
            statement.execute();
            Map results = new HashMap();
            for (int i = 0; i < names.size(); i++) {
                if (kinds.get(i) != DatabaseMetaData.procedureColumnIn) {
                    results.put(names.get(i), statement.getObject(i + 1));
                }
            }
            return results;
        }
    }

    public void executeUpdate(Map arguments) throws SQLException {
        execute(arguments);
    }

    private static Object argument(Map arguments, String name) throws SQLException {
        for (Object key : arguments.keySet()) {
            if (name.equalsIgnoreCase(String.valueOf(key))) {
                return arguments.get(key);
            }
        }
        throw new SQLException("No argument for parameter " + name);
    }
}
