package com.caldazo.persist.relational.peer.batch;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.pool.PoolAccess;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.relational.peer.AbstractPeerFactory;

/**
 * Each call creates a new BatchPeer on a connection taken from the pool, and gives it this
 * factory's threshold.
 */
public class BatchPeerFactory
  extends AbstractPeerFactory
{
	/**
	 * Values below 2 are not rejected here. The BatchPeer constructor raises them to 2.
	 */
	protected int threshold = 2500;

  /**
   * Constructs a new <code>BatchPeerFactory</code>
   * 
   * @param pool is a pool connection.
   * @param mapping is the persistent mapping for type-entity mapping
   */  
  public BatchPeerFactory(PoolAccess pool, PersistentMapping mapping) throws PeerException {
    super(pool, mapping);
  }
  
  /**
   * Constructs a new <code>BatchPeerFactory</code>
   * 
   * @param pool is a pool connection.
   * @param mapping is the persistent mapping for type-entity mapping
   * @param threshold the max number in a transaction before spooling to the DB
   */  
  public BatchPeerFactory(PoolAccess pool, 
                          PersistentMapping mapping, 
                          int threshold)
    throws PeerException 
  {
    // initialize...
    this(pool, mapping);
    this.threshold = threshold;
  }

  /**
   * Obtain a persistent peer
   *
   * @return             an object of type PersistentPeer
   */
  public PersistentPeer getPersistentPeer() throws PeerException {
    GenericPoolConnection  conn  = super.getGenericPoolConnection();
    // Each peer has its own connection, so batches and transactions of different peers are kept
    // apart.
    return new BatchPeer(conn, this.threshold, mapping);
  }
}
