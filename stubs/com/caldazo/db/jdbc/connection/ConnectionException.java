/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.connection;

/**
 * A database connection that failed.
 */
public class ConnectionException extends com.caldazo.jdbc.connection.ConnectionException {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Exception cause) {
        super(cause);
    }
}
