/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.connection;

import com.caldazo.jdbc.extension.DriverExtensionManager;
import com.caldazo.jdbc.session.Session;
import java.sql.Connection;

/**
 * A connection lent by the pool of a {@link Session}: releasing or closing it
 * gives the JDBC connection back to the pool, after which this one is closed.
 */
public class GenericPoolConnection extends GenericConnection {

    protected final Session pool;

    public GenericPoolConnection(Connection connection, Session pool) {
        super(connection);
        this.pool = pool;
    }

    public void release() {
        if (connection != null) {
            pool.release(connection);
            connection = null;
        }
    }

    public void close() {
        release();
    }

    public DriverExtensionManager getDriverExtensionManager() {
        return DriverExtensionManager.getDriverExtensionManager();
    }
}
