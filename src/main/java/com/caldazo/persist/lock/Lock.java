package com.caldazo.persist.lock;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;
import com.caldazo.transaction.common.TransactionException;

/**
 * A lock holds the persistents and contents touched by one transaction. save and abort drive them
 * through the back-end peer, and release hands them back.
 */
public interface Lock {

	/**
	 * Finds the object with the specified back-end primary key knowledge.
	 * @param name The unique key associated to the base persistent class.
	 * @param bkUID The back-end unique key value.
	 * @return The persistent instance or null if not found.
	 */
	public Persistent findByPK(String name, Object bkUID) throws PersistenceException;
	
	/**
	 * Sends modified persistents to the back-end.
	 */
	public void save() throws TransactionException;

	/**
	 * Rollbacks the transaction.
	 */
	public void abort() throws TransactionException;

	/**
	 * Associates a new persistent that was just created.
	 * @param persistent The persistent that was just created.
	 */
	public void add(Persistent persistent) throws PersistenceException;

	/**
	 * Adds the content to be associated to a persistent in the back-end
	 * at commit time.
	 * @param persistent The persistent base name (typically container name).
	 * @param content The content to be persisted.
	 */
	public void add(String persistent, Content content) throws PersistenceException;
	
	/**
	 * Returns the current peer associated to this lock.
	 */
	public PersistentPeer getPersistentPeer();
	
	/**
	 * Asks the transaction resource to release modified object.
	 */
	public void release();
}
