package com.caldazo.persist.lock;

import com.caldazo.persist.peer.PersistentPeer;

/**
 * Describes an interface meant to allow to add
 * synchronisation in the locking mechanism.
 */
public interface LockFactory {

	/**
	 * Returns a unlocked instance.
	 */
	public Lock getLock(PersistentPeer peer) throws LockException; 
	
}
