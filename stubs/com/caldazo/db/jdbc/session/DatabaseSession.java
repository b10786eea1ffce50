/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.session;

import com.caldazo.db.jdbc.connection.ConnectionException;
import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.pool.ConnectionPool;

/**
 * A session on a database: it holds one connection of the pool from its
 * first use until it is closed.
 */
public class DatabaseSession {

    private final ConnectionPool pool;
    private GenericConnection connection;

    public DatabaseSession(ConnectionPool pool) {
        this.pool = pool;
    }

    public synchronized GenericConnection getConnection() throws ConnectionException {
        if (connection == null || connection.isClosed()) {
            connection = pool.getConnection();
        }
        return connection;
    }

    public synchronized void close() {
        if (connection != null) {
            connection.release();
            connection = null;
        }
    }
}
