package com.caldazo.db.persist.transaction;

import com.caldazo.db.persist.peer.TransactionalPeer;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.transaction.common.ResourceException;
import com.caldazo.transaction.common.TransactionException;
import com.caldazo.transaction.flat.FlatTransaction;
import com.caldazo.transaction.state.TransactionStates;

/**
 * Flat transaction using a TransactionalPeer.
 */
public class GenericTransaction 
    extends FlatTransaction
    implements SessionTransaction
{
    /**
     * Resource used to interact with
     * this transaction as a <code>Resource</code>.
     */
    protected SessionResource resource = null;

    /**
     * Constructor.
     *
     * @param peer instance of the persistence peer used by this
     *        <code>GenericTransaction</code>.
     *
     * @throws TransactionException if unable to enlist the resource.
     */
    public GenericTransaction( TransactionalPeer peer )
                        throws TransactionException
    {
        // The superclass constructor must run first, so the null check follows it. A null peer
        // throws before any resource is created or enlisted.
        super();
        
        if ( peer == null )
        {
            CTLogger logger = LoggingManager.getLogger( this.getClass() );
            String errMsg = logger.error(360);
            throw new IllegalArgumentException( errMsg );
        }

        // instantiate a resource for this transaction
        resource = new SessionResource( peer );
		
        // enlist the resource within this transaction
        try
        {
            super.enlistResource( resource );
        }
        catch ( ResourceException re )
        {
            CTLogger logger = LoggingManager.getLogger( this.getClass() );
            // The cause goes only to the log. The thrown TransactionException carries just the
            // message.
            String errMsg = logger.error(372, re);
            throw new TransactionException( errMsg );
        }
    }

    /**
     * Get the persistence peer used by this <code>GenericTransaction</code>.
     *
     * @return the persistence peer used by this custom transaction.
     */
    public TransactionalPeer getTransactionalPeer()
    {
        // The peer is held by the resource, and this reads it from there.
        return resource.getTransactionalPeer();
    }

    /**
     * Start the underlying persistence store under this
     * transaction.
     *
     * @throws TransactionException if unable to begin the
     *         persistent store.
     */
    public void begin()
                throws TransactionException
    {
        // Only the peer is started here. No transaction state is changed.
        getTransactionalPeer().begin();
    }

    /**
     * Release the resources associated with this transaction
     * if possible.
     */
    public void release()
    {
        // Whatever the prior status, this method leaves the transaction in the active state and
        // lets no exception escape.
        try
        {
            // roll back if the transaction status is 0
            if ( super.getTransactionStatus() == TransactionStates.active )
            {
                // A failed rollback is ignored so that the state is always reset below.
                this.rollback();
            }
        }
        catch ( TransactionException te )
        {
            // nothing to do here
        }

        // set the transaction state to active
        super.setState( TransactionStates.active );
    }

    /**
     * Clear the resources associated with this transaction
     * if possible.
     */
    public void clear()
    {
        //nothing to do here
    }

    /**
     * Check that no state is left unfinalized.
     */
    public void checkFinalizeState()
    {
        //nothing to do here
    }


}
