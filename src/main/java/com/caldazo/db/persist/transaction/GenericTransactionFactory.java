package com.caldazo.db.persist.transaction;

import com.caldazo.db.persist.peer.TransactionalPeer;
import com.caldazo.transaction.common.TransactionException;

/**
 * Transaction factory.
 */
public class GenericTransactionFactory
    implements SessionTransactionFactory
{

    /**
     * Constructor.
     */
    public GenericTransactionFactory()
    {
    }

    /**
     * Create a new transaction.
     *
     * @return a new transaction working with the specified peer.
     *
     * @throws TransactionException if unable to create a transaction.
     */
    public SessionTransaction makeTransaction( TransactionalPeer peer )
                                throws TransactionException
    {
        // Each call builds a new transaction with its own resource. A null peer throws
        // IllegalArgumentException, and a failed enlistment throws TransactionException.
        return new GenericTransaction( peer );
    }
}
