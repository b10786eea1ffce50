package com.caldazo.persist.lock;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.transaction.common.Transaction;

/**
 * @see com.caldazo.persist.lock.LockProperties
 */
public class GenericLockProperties implements LockProperties {
	
	/**
	 * The transaction associated to this lock.
	 */
	protected Transaction transaction = null;
	/**
	 * The persistent peer associated to this lock.
	 */
	protected PersistentPeer peer = null;
	/**
	 * The current log category to use.
	 */
	protected CTLogger category = null;

	/**
	 * Creates these properties by initialising the logging category.
	 */
	public GenericLockProperties() {
		// The logger is created first because both setters log through it when they reject null.
		category = LoggingManager.getLogger(this.getClass());
	}	
	
	/**
	 * Constructs and initialises new lock properties with the transaction and persistent peer.
	 * @param transaction The transaction associated to this lock.
	 * @param peer The persistent peer associated to this lock.
	 */
	public GenericLockProperties(Transaction transaction, PersistentPeer peer) throws LockException {
		// The peer is set before the transaction, so when both are null the peer error is the one
		// reported.
		this();
		// Sets the persistent peer.
		setPersistentPeer(peer);
		// Sets the transaction.
		setTransaction(transaction);
		
	}	

	/**
	 * @see com.caldazo.persist.lock.LockProperties#getTransaction()
	 */
	public Transaction getTransaction() {
		return transaction;
	}

	/**
	 * Sets the transaction associated to this lock.
	 * @param transaction The transaction.
	 * @throws LockException if the transaction is null.
	 */
	public void setTransaction(Transaction transaction) throws LockException {
		// A null transaction is rejected and the previous value kept.
		if (transaction == null) {
			category.error(69);
			throw new LockException("The transaction is null.");
		}	
		this.transaction = transaction;
	}

	/**
	 * @see com.caldazo.persist.lock.LockProperties#getPersistentPeer()
	 */
	public PersistentPeer getPersistentPeer() {
		return peer;
	}

	/**
	 * Sets the persistent peer associated to this lock.
	 * @param peer The persistent peer.
	 * @throws LockException if the peer is null.
	 */
	public void setPersistentPeer(PersistentPeer peer) throws LockException {
		// A null peer is rejected and the previous value kept.
		if (peer == null) {
			category.error(70);
			throw new LockException("The persistent peer is null.");
		}	
		this.peer = peer;
	}

}
