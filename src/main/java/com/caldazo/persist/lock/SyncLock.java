package com.caldazo.persist.lock;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.transaction.common.TransactionException;

/**
 * Synchronized version.
 * @see com.caldazo.persist.lock.UnsyncLock
 */
public class SyncLock extends UnsyncLock {

	/**
	 * Creates a new instance of this lock on the specified back-end peer.
	 */
	public SyncLock(PersistentPeer peer) throws TransactionException, LockException {
		super(peer);
	}

	/**
	 * Finds the locked persistent object with the specified back-end primary key knowledge.
	 * @param persistent The unique key associated to the base persistent class.
	 * @param bkUID The back-end unique key value.
	 * @return The persistent instance or null if not found.
	 */
	public synchronized Persistent findByPK(String persistent, Object bkUID) throws PersistenceException {
		// Synchronised on this lock object, so lookups and changes from different threads run one
		// at a time.
		return super.findByPK(persistent, bkUID);
	}

	/**
	 * Sends modified persistents to the back-end.
	 */
	public synchronized void save() throws TransactionException {
		super.save();	
	}

	/**
	 * Rollbacks the transaction.
	 */
	public synchronized void abort() throws TransactionException {
		super.abort();	
	}

	/**
	 * Asks the transaction resource to release themselves (and revert to unmodified state).
	 */
	public synchronized void release() {
		super.release();
	}

	/**
	 * Associates a new persistent that was just created.
	 * @param persistent The persistent that was just created.
	 */
	public synchronized void add(Persistent persistent) throws PersistenceException {
		// Adds straight to the inherited persistents list while holding this lock's monitor.
		super.persistents.add(persistent);	
	}

}
