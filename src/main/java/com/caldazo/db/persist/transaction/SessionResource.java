package com.caldazo.db.persist.transaction;

import com.caldazo.db.persist.peer.TransactionalPeer;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.transaction.common.Resource;
import com.caldazo.transaction.common.ResourceException;
import com.caldazo.transaction.common.TransactionContext;
import com.caldazo.transaction.common.TransactionException;

/**
 * Resource which allows commands updating a persistence store.
 * It delegates the commit,
 * prepare, and rollback operations to persistence store.
 */
public class SessionResource
                implements Resource
{
    /**
     * Logger.
     */
    protected static CTLogger logger = LoggingManager.getLogger( SessionResource.class );

    /**
     * Instance of the transactional persistence peer used by this
     * <code>SessionResource</code>.
     */
    protected TransactionalPeer peer = null;

    /**
     * Constructor.
     *
     * @param p instance of the persistence peer used by this
     * <code>SessionResource</code>.
     */
    public SessionResource( TransactionalPeer p )
    {
        // Rejecting null here lets commit, prepare and rollback call the peer without checks.
        if ( p == null )
        {
        	String errMsg = logger.error(360);
            throw new IllegalArgumentException( errMsg );
        }

        peer = p;
    }

    /**
     * Get the persistence peer used by this <code>SessionResource</code>.
     *
     * @return the persistence peer used by this <code>SessionResource</code>.
     */
    public TransactionalPeer getTransactionalPeer()
    {
        return peer;
    }

    /**
     * The commit method is called when the transaction wants to commit
     * all updates submitted.
     *
     * @param tx the current transaction context.
     * @throws ResourceException if unable to commit the resource.
     */
    public void commit( TransactionContext tx )
                throws ResourceException
    {
        try
        {
            // A TransactionException from the peer is logged with its cause and rethrown as a
            // ResourceException that carries only the message.
            peer.commit();
        }
        catch ( TransactionException te )
        {
            String errMsg = logger.error(373, te);
            throw new ResourceException( errMsg );
        }
    }

    /**
     * The prepare method is called by the transaction to verify that the resource
     * is still viable.
     *
     * @param tx the current transaction context.
     * @throws ResourceException if the resource is not viable.
     */
    public void prepare( TransactionContext tx )
                 throws ResourceException
    {
        try
        {
            // Any Exception, runtime ones included, becomes a ResourceException here, whereas
            // commit and rollback catch only TransactionException.
            peer.prepare();
        }
        catch ( Exception e )
        {
        	String errMsg = logger.error(374, e);
            throw new ResourceException( errMsg );
        }
        
        // This is reached only when the peer's prepare returned normally.
        if ( logger.isDebug4On() )
        {
            logger.debug4("Completed prepare phase of the transaction.");
        }
        
    }

    /**
     * The rollback method is used by the transaction to roll back the peer.
     *
     * @param tx the current transaction context.
     * @throws ResourceException if unable to roll back.
     */
    public void rollback( TransactionContext tx )
                  throws ResourceException
    {
        try
        {
            // The wrapping is the same as in commit: the cause is logged and the message is
            // rethrown as a ResourceException.
            peer.rollback();
        }
        catch ( TransactionException te )
        {
        	String errMsg = logger.error(361, te);
            throw new ResourceException( errMsg );
        }
    }
}
