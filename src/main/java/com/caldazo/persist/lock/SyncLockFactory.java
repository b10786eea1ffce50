/*
 * Creates a new SyncLock bound to the given peer on each call.
 */
package com.caldazo.persist.lock;

import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.transaction.common.TransactionException;

/**
 * @see com.caldazo.persist.lock.LockFactory
 */
public class SyncLockFactory implements LockFactory {

	/**
	 * @see com.caldazo.persist.lock.LockFactory#getLock(PersistentPeer)
	 */
	public Lock getLock(PersistentPeer peer) throws LockException {
		
		try {
			return new SyncLock(peer);
		}
		catch (TransactionException exception) {
			// The TransactionException from the SyncLock constructor is wrapped so that callers
			// see only the LockException declared by LockFactory.
			throw new LockException(exception);
		}
	}
	
}
