/*
 * Small replacement for the maker's com.caldazo.transaction library, written
 * from this code's calls.
 */
package com.caldazo.transaction.common;

/**
 * The store behind a resource, which commits or rolls back its work.
 */
public interface ResourcePeer {

    void commit() throws TransactionException;

    void rollback() throws TransactionException;
}
