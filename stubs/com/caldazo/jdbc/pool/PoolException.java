/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.pool;

/**
 * A pool that cannot lend a connection.
 */
public class PoolException extends Exception {

    public PoolException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
