package com.caldazo.persist.lock;

import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.transaction.common.Transaction;

/**
 * Interface meant to provide Lock with specific
 * properties like containers, peers, transactions, ...
 */
public interface LockProperties {

	/**
	 * Returns the transaction associated to this lock.
	 * @return The current transaction.
	 */
	public Transaction getTransaction();	
	
	/**
	 * Returns the persistent peer associated to this lock.
	 * @return The associated persistent peer.
	 */
	public PersistentPeer getPersistentPeer();
	
}
