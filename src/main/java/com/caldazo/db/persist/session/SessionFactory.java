package com.caldazo.db.persist.session;

import com.caldazo.db.persist.peer.TransactionalPeerFactory;
import com.caldazo.db.persist.transaction.SessionTransactionFactory;

/**
 * Makes sessions over the peers of a peer factory, under transactions
 * of a transaction factory.
 */
public abstract class SessionFactory {
	/**
	 * Held as the general type; subclasses cast it to the peer factory they were built with.
	 */
	protected TransactionalPeerFactory peerFactory = null;
	protected SessionTransactionFactory transactionFactory = null;

	/**
	 * Neither factory is checked for null here.
	 */
	public SessionFactory(TransactionalPeerFactory peerFactory,
		SessionTransactionFactory transactionFactory) {
		super();
		this.peerFactory = peerFactory;
		this.transactionFactory = transactionFactory;
	}
}
