/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.sql;

/**
 * SQL that cannot be formatted.
 */
public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }
}
