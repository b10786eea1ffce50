package com.caldazo.db.persist.transaction;

import com.caldazo.db.persist.peer.TransactionalPeer;
import com.caldazo.transaction.common.TransactionException;

/**
 * Describes a session transaction factory.
 */
public interface SessionTransactionFactory
{

    /**
     * Create a new transaction.
     *
     * @param p the peer to use with the newly created transaction.
     * @return a new transaction working with the specified peer.
     *
     * @throws TransactionException if unable to create a transaction.
     */
    public SessionTransaction makeTransaction( TransactionalPeer p )
                                throws TransactionException;
}
