/*
 * Small replacement for the maker's com.caldazo.transaction library, written
 * from this code's calls.
 */
package com.caldazo.transaction.common;

/**
 * An object whose changes take part in a transaction.
 */
public interface Recoverable {

    void prepare() throws ResourceException;

    void commit() throws ResourceException;

    void rollback() throws ResourceException;

    void setRecoverableServer(RecoverableServer server) throws ResourceException;
}
