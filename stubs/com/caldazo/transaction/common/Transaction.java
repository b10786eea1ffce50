/*
 * Small replacement for the maker's com.caldazo.transaction library, written
 * from this code's calls.
 */
package com.caldazo.transaction.common;

/**
 * A unit of work over enlisted resources.
 */
public interface Transaction extends TransactionContext {

    void enlistResource(Resource resource) throws ResourceException;

    void commit() throws TransactionException;

    void rollback() throws TransactionException;
}
