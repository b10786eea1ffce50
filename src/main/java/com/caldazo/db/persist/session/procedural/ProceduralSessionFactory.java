/*
 * Builds procedural sessions by taking a procedural peer from the peer factory and pairing it with
 * the transaction factory given at construction.
 */
package com.caldazo.db.persist.session.procedural;

import com.caldazo.db.persist.peer.PeerException;
import com.caldazo.db.persist.peer.ProceduralPeer;
import com.caldazo.db.persist.peer.ProceduralPeerFactory;
import com.caldazo.db.persist.session.SessionException;
import com.caldazo.db.persist.session.SessionFactory;
import com.caldazo.db.persist.transaction.SessionTransactionFactory;

public class ProceduralSessionFactory extends SessionFactory {

	public ProceduralSessionFactory(
		ProceduralPeerFactory proceduralPeerFactory,
		SessionTransactionFactory transactionFactory) {
		super(proceduralPeerFactory, transactionFactory);
	}

	public ProceduralSession makeSession() throws SessionException {
		try {
			// The cast expects peerFactory to hold a ProceduralPeerFactory, the type this
			// constructor takes.
			ProceduralPeer proceduralPeer = ((ProceduralPeerFactory) peerFactory).getProceduralPeer();

			// Each call builds a new GenericProceduralSession object.
			return new GenericProceduralSession(transactionFactory, proceduralPeer);

		} catch (PeerException exception){
			throw new SessionException(exception);
		}		
	}
	
}
