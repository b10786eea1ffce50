/*
 * Hands each new session a fresh peer from its peer factory, together with the factory's
 * transaction factory, its class descriptors and its one key generator registry.
 */
package com.caldazo.db.persist.session.persistent;

import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.peer.PeerException;
import com.caldazo.db.persist.peer.PersistentPeer;
import com.caldazo.db.persist.peer.PersistentPeerFactory;
import com.caldazo.db.persist.session.SessionException;
import com.caldazo.db.persist.session.SessionFactory;
import com.caldazo.db.persist.transaction.SessionTransactionFactory;
import com.caldazo.db.persist.uid.KeyGeneratorRegistry;

/**
 * Makes sessions that store the objects of the mapped classes. Its
 * sessions share the key generators of the classes.
 */
public class PersistentSessionFactory extends SessionFactory {
	protected PersistentClassDescriptors classDescriptors = null;
	/**
	 * The same registry instance goes to every session made here.
	 */
	protected KeyGeneratorRegistry keyGenerators = new KeyGeneratorRegistry();

	public PersistentSessionFactory(
		PersistentPeerFactory persistentPeerFactory,
		SessionTransactionFactory transactionFactory,
		PersistentClassDescriptors classDescriptors) {
		super(persistentPeerFactory, transactionFactory);
		this.classDescriptors = classDescriptors;
	}

	public PersistentSession makeSession() throws SessionException {
		try {
			// The constructor only accepts a PersistentPeerFactory, which is why the cast on the
			// inherited field holds.
			PersistentPeer persistentPeer = ((PersistentPeerFactory) peerFactory).getPersistentPeer();

			return new GenericPersistentSession(transactionFactory, persistentPeer, classDescriptors, keyGenerators);

		} catch (PeerException exception) {
			// A peer that cannot be had is reported as a SessionException wrapping the
			// PeerException.
			throw new SessionException(exception);
		}
	}
}
