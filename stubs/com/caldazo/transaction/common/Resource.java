/*
 * Small replacement for the maker's com.caldazo.transaction library, written
 * from this code's calls.
 */
package com.caldazo.transaction.common;

/**
 * A participant of a transaction: prepared, then committed, or rolled back.
 */
public interface Resource {

    void prepare(TransactionContext context) throws ResourceException;

    void commit(TransactionContext context) throws ResourceException;

    void rollback(TransactionContext context) throws ResourceException;
}
