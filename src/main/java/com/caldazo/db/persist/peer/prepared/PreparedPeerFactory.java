package com.caldazo.db.persist.peer.prepared;

import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.pool.ConnectionPool;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.peer.PeerException;
import com.caldazo.db.persist.peer.PersistentPeer;
import com.caldazo.db.persist.peer.PersistentPeerFactory;

/**
 * This class creates prepared peers
 */
public class PreparedPeerFactory extends PersistentPeerFactory
  {    
    /**
     * Nothing special
     */
    public PreparedPeerFactory()
      {
      }

    /**
     * Using the pool and descriptors
     *
     * @param connections Holds connection - with a cateory specified
     * @param descriptors Holds the descriptors
     */
    public PreparedPeerFactory( ConnectionPool connections, PersistentClassDescriptors descriptors )
      {
        // The pool supplies a connection to each peer this factory creates.
        super( connections, descriptors );
      }
    
    /**
     * Create a new Peer     
     */
    public PersistentPeer getPersistentPeer() throws PeerException
      {
        // Each new peer takes its own connection but shares the factory's descriptors. Closing the
        // peer releases both.
        GenericConnection gc = super.getGenericConnection();

        return ( new PreparedPeer( gc, this.classDescriptors ) );
      }
  }
