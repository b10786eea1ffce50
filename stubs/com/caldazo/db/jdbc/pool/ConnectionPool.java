/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.pool;

import com.caldazo.db.jdbc.connection.ConnectionException;
import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.jdbc.pool.PoolException;
import com.caldazo.jdbc.session.ConnectionDataSource;
import com.caldazo.jdbc.session.Session;

/**
 * The pool of the connections of a data source.
 */
public class ConnectionPool extends Session {

    public ConnectionPool(ConnectionDataSource dataSource) {
        super(dataSource);
    }

    public GenericConnection getConnection() throws ConnectionException {
        try {
            return new GenericConnection(take(), this);
        } catch (PoolException e) {
            throw new ConnectionException(e);
        }
    }

    public void close() {
        logout();
    }
}
