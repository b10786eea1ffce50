package com.caldazo.persist.relational.peer.dynamic;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.pool.PoolAccess;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.relational.peer.AbstractPeerFactory;

/**
 * Creates DynamicPeers. No threshold applies because nothing is batched.
 */
public class DynamicPeerFactory
  extends AbstractPeerFactory
{

  /**
   * Constructs a new <code>DynamicPeerFactory</code>
   * 
   * @param pool is a pool connection.
   * @param mapping is an object of type PersistentMapping
   */  
  public DynamicPeerFactory(PoolAccess pool, PersistentMapping mapping) throws PeerException {
    super(pool, mapping);
  }
  
  /**
   * Obtain a persistent peer
   *
   * @return             an object of type PersistentPeer
   */
  public PersistentPeer getPersistentPeer() throws PeerException {
    GenericPoolConnection  conn  = super.getGenericPoolConnection();
    // Each peer is given its own connection from the pool.
    return new DynamicPeer(conn, mapping);
  }
}
