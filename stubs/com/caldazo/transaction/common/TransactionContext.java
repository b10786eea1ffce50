/*
 * Small replacement for the maker's com.caldazo.transaction library, written
 * from this code's calls.
 */
package com.caldazo.transaction.common;

/**
 * The transaction that a resource is prepared, committed or rolled back in.
 */
public interface TransactionContext {

    int getTransactionStatus();
}
