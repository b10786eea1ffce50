/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.connection;

/**
 * A database connection that failed.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
