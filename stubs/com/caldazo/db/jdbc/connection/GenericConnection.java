/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.connection;

import com.caldazo.db.jdbc.extension.DriverExtensionManager;
import com.caldazo.db.jdbc.procedure.StoredProcedure;
import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.session.Session;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A pooled connection that also runs stored procedures, makes SQL arrays
 * and reconnects.
 */
public class GenericConnection extends GenericPoolConnection {

    private static final DriverExtensionManager extensions = new DriverExtensionManager();

    public GenericConnection(Connection connection, Session pool) {
        super(connection, pool);
    }

    public Statement getStatement() throws ConnectionException {
        try {
            return super.getStatement();
        } catch (com.caldazo.jdbc.connection.ConnectionException e) {
            throw new ConnectionException(e);
        }
    }

    public PreparedStatement getPreparedStatement(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    public void commit() throws ConnectionException {
        try {
            super.commit();
        } catch (com.caldazo.jdbc.connection.ConnectionException e) {
            throw new ConnectionException(e);
        }
    }

    public void rollback() throws ConnectionException {
        try {
            super.rollback();
        } catch (com.caldazo.jdbc.connection.ConnectionException e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * Replaces the JDBC connection with a new one of the pool's data source.
     *
     * @return true once reconnected
     */
    public boolean reconnect() throws ConnectionException {
        try {
            Connection fresh = pool.getConnectionDataSource().connect();
            if (connection != null) {
                connection.close();
            }
            connection = fresh;
            return true;
        } catch (SQLException e) {
            throw new ConnectionException(e);
        }
    }

    public DatabaseMetaData getDatabaseMetaData() throws SQLException {
        return connection.getMetaData();
    }

    public StoredProcedure getStoredProcedure(String name) throws ConnectionException, SQLException {
        return new StoredProcedure(connection, name);
    }

    /**
     * @param elements an array of the elements
     */
    public Array makeArray(String typeName, Object elements) throws SQLException {
        return connection.createArrayOf(typeName, (Object[]) elements);
    }

    public DriverExtensionManager getDriverExtensionManager() {
        return extensions;
    }
}
