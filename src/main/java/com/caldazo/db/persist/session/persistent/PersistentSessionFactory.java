package com.caldazo.db.persist.session.persistent;

import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.peer.PersistentPeerFactory;
import com.caldazo.db.persist.session.SessionFactory;
import com.caldazo.db.persist.transaction.SessionTransactionFactory;

/**
 * Makes sessions that store the objects of the mapped classes.
 */
public class PersistentSessionFactory extends SessionFactory {
	protected PersistentClassDescriptors classDescriptors = null;

	public PersistentSessionFactory(
		PersistentPeerFactory persistentPeerFactory,
		SessionTransactionFactory transactionFactory,
		PersistentClassDescriptors classDescriptors) {
		super(persistentPeerFactory, transactionFactory);
		this.classDescriptors = classDescriptors;
	}
}
