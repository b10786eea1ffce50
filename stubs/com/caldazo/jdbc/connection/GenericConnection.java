/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A JDBC connection, without auto-commit.
 */
public class GenericConnection {

    protected Connection connection;

    public GenericConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * @return a new statement, which the caller closes
     */
    public Statement getStatement() throws ConnectionException {
        try {
            return connection.createStatement();
        } catch (SQLException e) {
            throw new ConnectionException(e);
        }
    }

    public void commit() throws ConnectionException {
        try {
            connection.commit();
        } catch (SQLException e) {
            throw new ConnectionException(e);
        }
    }

    public void rollback() throws ConnectionException {
        try {
            connection.rollback();
        } catch (SQLException e) {
            throw new ConnectionException(e);
        }
    }

    public boolean isClosed() {
        try {
            return connection == null || connection.isClosed();
        } catch (SQLException e) {
            return true;
        }
    }

    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            // the connection is gone either way
        }
        connection = null;
    }
}
