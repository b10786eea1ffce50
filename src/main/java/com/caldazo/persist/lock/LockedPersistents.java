package com.caldazo.persist.lock;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.transaction.common.Recoverable;
import com.caldazo.transaction.common.Resource;
import com.caldazo.transaction.common.ResourceException;
import com.caldazo.transaction.common.TransactionContext;
import com.caldazo.transaction.common.TransactionException;

import java.util.ArrayList;

/**
 * @see com.caldazo.persist.lock.Lock
 */
public class LockedPersistents implements Resource {

	/**
	 * The current persistent instances that are locked by the transaction.
	 */
	protected ArrayList persistents = null;
	/**
	 * The current log category to use.
	 */
	protected CTLogger category = null;
	/**
	 * The peer allowing to execute transaction on the back-end.
	 */
	protected PersistentPeer peer = null;
	
	/**
	 * Creates a new instance of this lock on the specified persistent peer.
	 */
	public LockedPersistents(PersistentPeer peer) throws LockException {
		
		category = LoggingManager.getLogger(this.getClass());
		persistents = new ArrayList();

		// Set the peer.
		setPersistentPeer(peer);
	}	

	/**
	 * Finds the locked persistent object with the specified back-end primary key knowledge.
	 * @param persistent The unique key associated to the base persistent class.
	 * @param bkUID The back-end unique key value.
	 * @return The persistent instance or null if not found.
	 */
	public Persistent findByPK(String persistent, Object bkUID) throws PersistenceException {
		
		// Linear scan where the first instance matching both name and back-end key wins.
		int size = persistents.size();
		Persistent instance = null;
		
		for (int i = 0; i<size; i++) {
			instance = (Persistent) persistents.get(i);
			if (instance.getName().equals(persistent) == true && instance.getBKUID().equals(bkUID) == true) {
				return instance;
			}
		}
		
		return null;
	}

	/**
	 * Returns the current peer associated to this lock.
	 */
	public PersistentPeer getPersistentPeer() { 
		return peer; 
	}

	/**
	 * Sets or resets the current persistent peer to associate to this lock.
	 * @param peer The persistent peer.
	 */	
	protected void setPersistentPeer(PersistentPeer peer) throws LockException {
		
		if (peer == null) {
			category.error(71);
			throw new LockException("The persistent peer is null.");
		}

		this.peer = peer;
	}
	
	/**
	 * Returns the size of this lock repository.
	 */
	public int size() { 
		return persistents.size(); 
	}

	/**
	 * Associates a new persistent that was just created.
	 * @param persistent The persistent that was just created.
	 */
	public void add(Persistent persistent) throws PersistenceException {

		if (persistent == null) {
			category.error(72);
			throw new PersistenceException("The persistent is null.");
		}

		// Duplicates are not checked, so an instance added twice is processed and released twice.
		persistents.add(persistent);
	}

	/**
	 * Dissociates a persistent that has just been released.
	 * @param persistent The persistent that was just released.
	 */
	public void remove(Persistent persistent) throws PersistenceException {
		
		if (persistent == null) {
			category.error(73);
			throw new PersistenceException("The persistent is null.");
		}

		// ArrayList.remove(Object) removes only the first element equal to the argument.
		persistents.remove(persistent);
	}

	/**
	 * Returns the persistent instance at the specified position.
	 */
	public Persistent get(int index) {		
		return (Persistent) persistents.get(index);
	}

	/**
	 * Asks the persistents to release themselves (and revert to unmodified state).
	 */
	public void release() {

		// Walking from the end lets each index be removed without shifting the ones still to
		// visit. The list ends empty.
		int index = persistents.size() - 1;
		Persistent persistent = null;
		
		for (int i = index; i >= 0; i--) {
			persistent = (Persistent) persistents.remove(i);
			persistent.release();
		}
	}

	/**
	 * @see com.caldazo.transaction.common.Resource#commit(TransactionContext)
	 */
	public void commit(TransactionContext context) throws ResourceException {

		try {
			// The peer commits first. If it throws, no instance is committed and they keep their
			// states.
			peer.commit();
		} catch (TransactionException exception) {
			category.error(74, exception);
			throw new ResourceException(exception);
		}
		
		process(new LockCommit());
	}

	/**
	 * @see com.caldazo.transaction.common.Resource#prepare(TransactionContext)
	 */
	public void prepare(TransactionContext context) throws ResourceException {

		try {
			peer.prePrepare();
			// Every instance is prepared between the peer hooks. The first failure stops the rest
			// and is wrapped as a ResourceException.
			process(new LockPrepare());
			peer.postPrepare();
		} 
		catch (Exception exception) {
			category.error(75, exception);
			throw new ResourceException(exception);
		}
	}
	
	/**
	 * @see com.caldazo.transaction.common.Resource#rollback(TransactionContext)
	 */
	public void rollback(TransactionContext context) throws ResourceException {

		try {
			// The peer rolls back first. If it throws, the instances are not rolled back.
			peer.rollback();
		} catch (TransactionException exception) {
			category.error(76, exception);
			throw new ResourceException(exception);
		}
		
		process(new LockRollback());
	}
	
	/**
	 * Processes the locked persistents with the specified processor.
	 * @see LockProcessor
	 * @param processor The processor to use on the collection of locked persistence.
	 */
	protected void process(LockProcessor processor) throws ResourceException {
		// The size is read once, so the processor must not add or remove locked persistents.
		int size = persistents.size();
		Recoverable persistent = null;
		
		for (int i = 0; i<size; i++) {
			// Every locked persistent is processed as a Recoverable, in insertion order.
			persistent = (Recoverable) persistents.get(i);
			processor.process(persistent);
		}
	}	


}
