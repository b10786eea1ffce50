/*
 * Small replacement for the maker's com.caldazo.transaction library, written
 * from this code's calls.
 */
package com.caldazo.transaction.state;

/**
 * The states of a transaction, as its status gives them.
 */
public final class TransactionStates {

    /** Open: resources may be enlisted, and it may commit or roll back. */
    public static final int active = 0;

    public static final int committed = 1;

    public static final int rolledback = 2;

    private TransactionStates() {
    }
}
