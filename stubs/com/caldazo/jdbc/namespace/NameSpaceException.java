/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.namespace;

/**
 * A name space that cannot be had.
 */
public class NameSpaceException extends Exception {

    public NameSpaceException(String message) {
        super(message);
    }
}
