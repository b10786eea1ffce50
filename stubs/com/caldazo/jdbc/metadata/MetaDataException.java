/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.metadata;

/**
 * Database meta data that cannot be read.
 */
public class MetaDataException extends Exception {

    public MetaDataException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
