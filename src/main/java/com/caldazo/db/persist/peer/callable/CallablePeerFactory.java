package com.caldazo.db.persist.peer.callable;

import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.persist.peer.PeerException;
import com.caldazo.db.persist.peer.ProceduralPeer;
import com.caldazo.db.persist.peer.ProceduralPeerFactory;

public class CallablePeerFactory extends ProceduralPeerFactory {

    /**
     * Returns a callable peer.
     * 
     * @return A callable peer for persistence procedural persistent objects.
     * @throws PeerException
     *      Returns a peer exception if any problems occur.
     */
    public ProceduralPeer getProceduralPeer() throws PeerException {
        // Each call builds a new peer around the connection from the superclass. The peer's
        // constructor throws IllegalArgumentException if that connection is null or closed.
        GenericConnection connection = super.getGenericConnection();
            
        return new CallablePeer(connection);
    }
}
