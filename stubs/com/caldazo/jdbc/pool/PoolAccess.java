/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.pool;

import com.caldazo.jdbc.connection.GenericPoolConnection;

/**
 * Lends pooled connections.
 */
public interface PoolAccess {

    GenericPoolConnection getConnection(PoolType type) throws PoolException;
}
