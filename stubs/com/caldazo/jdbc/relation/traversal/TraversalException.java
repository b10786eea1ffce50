/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation.traversal;

/**
 * A visit of a relation's fields that failed.
 */
public class TraversalException extends Exception {

    public TraversalException(String message) {
        super(message);
    }
}
