package com.caldazo.db.persist.transaction;

import com.caldazo.transaction.common.Transaction;
import com.caldazo.transaction.common.TransactionException;

/**
 * Describe a transaction to be used with a transactional peer.
 */
public interface SessionTransaction
                  extends Transaction
{

    /**
     * Start the underlying persistence store under this
     * transaction.
     *
     * @throws TransactionException if unable to begin the
     *         persistent store.
     */
    public void begin() throws TransactionException;

    /**
     * Release the resources associated with this transaction if possible.
     */
    public void release();
}
