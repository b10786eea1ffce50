/*
 * Small replacement for the maker's com.caldazo.transaction library, written
 * from this code's calls.
 */
package com.caldazo.transaction.common;

/**
 * A resource that failed to prepare, commit or roll back.
 */
public class ResourceException extends Exception {

    public ResourceException(String message) {
        super(message);
    }

    public ResourceException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
