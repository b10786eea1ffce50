/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.session;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.pool.PoolAccess;
import com.caldazo.jdbc.pool.PoolException;
import com.caldazo.jdbc.pool.PoolType;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A database session: a pool of the connections of one data source. A
 * released connection is lent again; logout closes them all.
 */
public class Session implements PoolAccess {

    private final ConnectionDataSource dataSource;
    private final Deque<Connection> idle = new ArrayDeque<>();
    private final List<Connection> opened = new ArrayList<>();

    public Session(ConnectionDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public ConnectionDataSource getConnectionDataSource() {
        return dataSource;
    }

    public synchronized GenericPoolConnection getConnection(PoolType type) throws PoolException {
        return new GenericPoolConnection(take(), this);
    }

    /**
     * @return an idle connection of the pool, or a new one
     */
    protected synchronized Connection take() throws PoolException {
        try {
            while (!idle.isEmpty()) {
                Connection connection = idle.pop();
                if (!connection.isClosed()) {
                    return connection;
                }
            }
            Connection connection = dataSource.connect();
            opened.add(connection);
            return connection;
        } catch (SQLException e) {
            throw new PoolException(e);
        }
    }

    public synchronized void release(Connection connection) {
        idle.push(connection);
    }

    public synchronized void logout() {
        for (Connection connection : opened) {
            try {
                connection.close();
            } catch (SQLException e) {
                // closing what is left
            }
        }
        opened.clear();
        idle.clear();
    }
}
