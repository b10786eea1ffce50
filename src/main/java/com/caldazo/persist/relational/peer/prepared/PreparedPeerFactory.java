package com.caldazo.persist.relational.peer.prepared;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.pool.PoolAccess;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.relational.peer.AbstractPeerFactory;

/**
 * Prepared peer factory implementation.
 */
public class PreparedPeerFactory extends AbstractPeerFactory {
  
  /**
   * Initialize attributes.
   * 
   * @param pool pool access.
   * @param mapping persistent mapping.
   * @throws PeerException in case of error: null pool access.
   */
  public PreparedPeerFactory(PoolAccess pool, PersistentMapping mapping) 
                                                          throws PeerException {
    super(pool, mapping);
  }
  
  /**
   * Create a complete persistent peer.
   * @return prepared peer.
   * @throws PeerException in case of error.
   */
  public PersistentPeer getPersistentPeer() throws PeerException {
    // Every call takes a new connection from the pool and builds a new peer with its own empty
    // procedure registry.
    GenericPoolConnection genericConnection=super.getGenericPoolConnection();
    return new PreparedPeer(genericConnection, this.mapping);
  }
}
