/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation.dictionary;

/**
 * A relation that is unknown or cannot be added.
 */
public class RelationException extends Exception {

    public RelationException(String message) {
        super(message);
    }
}
