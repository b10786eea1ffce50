package com.caldazo.db.persist.peer.dynamic;

import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.pool.ConnectionPool;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.peer.PeerException;
import com.caldazo.db.persist.peer.PersistentPeer;
import com.caldazo.db.persist.peer.PersistentPeerFactory;

/**
 * Creates a new DynamicPeer for each request, each with its own connection and sharing the
 * factory's class descriptors.
 */
public class DynamicPeerFactory extends PersistentPeerFactory {
    
    /** 
     * Default constructor.
     */
    public DynamicPeerFactory() {
        // No pool or descriptors are given here. getPersistentPeer relies on whatever the
        // superclass holds.
        super();
    }
    
    /**
     * Provides the information required for establishing the factory.
     * 
     * @param connectionPool 
     * 		The connection pool to use for obtaining connection's to the 
     * 		persistence mechanism.
     * @param classDescriptors 
     * 		The set of class descriptors to use for creating the patterns.
     */
    public DynamicPeerFactory(ConnectionPool connectionPool, PersistentClassDescriptors classDescriptors) {
        super(connectionPool, classDescriptors);
    }
    
    /**
     * @see com.caldazo.db.persist.peer.PersistentPeerFactory#getPersistentPeer()
     */
    public PersistentPeer getPersistentPeer() throws PeerException {
        // A new connection is obtained for every peer. The peer's release() or close() hands it
        // back to the pool.
        GenericConnection connection = super.getGenericConnection();
        
        return new DynamicPeer(connection, classDescriptors);
    }
}
