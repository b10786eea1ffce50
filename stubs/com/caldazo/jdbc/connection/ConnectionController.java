/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.connection;

import com.caldazo.jdbc.pool.PoolType;
import com.caldazo.jdbc.session.Session;
import com.caldazo.log.spi.CTLogger;

/**
 * Runs a piece of work on a write connection of a session: commits it when
 * it succeeds, rolls it back when it fails, and releases the connection.
 */
public abstract class ConnectionController {

    protected final Session session;
    protected final CTLogger category;

    public ConnectionController(Session session, CTLogger category) {
        this.session = session;
        this.category = category;
    }

    public abstract void run(GenericPoolConnection connection) throws ConnectionException;

    public void execute() throws Exception {
        GenericPoolConnection connection = session.getConnection(PoolType.write);
        try {
            run(connection);
            connection.commit();
        } catch (Exception e) {
            connection.rollback();
            throw e;
        } finally {
            connection.release();
        }
    }
}
