package com.caldazo.persist.lock;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.util.Content;
import com.caldazo.transaction.common.Resource;
import com.caldazo.transaction.common.ResourceException;
import com.caldazo.transaction.common.TransactionContext;
import com.caldazo.transaction.common.TransactionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @see com.caldazo.persist.lock.Lock
 */
public final class LockedContents implements Resource {

	/**
	 * The current contents that are locked by the transaction, in a reference repository.
	 */
	protected Map contents = null;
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
	LockedContents(PersistentPeer peer) throws LockException {
		
		// The logger is created before setPersistentPeer, which logs when the peer is null.
		category = LoggingManager.getLogger(this.getClass());
		
		// Allocate 13 initial slots.
		contents = new HashMap(13);

		// Set the peer.
		setPersistentPeer(peer);
	}

	final PersistentPeer getPersistentPeer() { 
		return peer; 
	}	

	/**
	 * Adds the content to be associated to a persistent in the back-end
	 * at commit time.
	 * @param persistent The persistent base name (typically container name).
	 * @param content The content to be persisted.
	 */	
	final void add(String persistent, Content content) throws PersistenceException {

		// Both arguments are checked together, and the message shows both values to tell which was
		// null.
		if (content == null || persistent == null) {
			category.error(72);
			throw new PersistenceException("The content or persistent is null: " + persistent + ", content is " + content);
		}
		
		// Contents are grouped by persistent name. Each list is created on first use, with room
		// for 250 entries for bulk inserts.
		List contentList = (List) contents.get(persistent);
		
		if (contentList == null) {
			contentList = new ArrayList(250);
			contents.put(persistent, contentList);
		}
		contentList.add(content);
	}

	/**
	 * Lists are emptied but their keys stay, so a later prepare finds empty lists and inserts
	 * nothing.
	 */
	public void release() {
		Iterator iter = contents.values().iterator();
		while (iter.hasNext()) {
			((List) iter.next()).clear();
		}
	}
	
	/**
	 * @see com.caldazo.transaction.common.Resource#commit(TransactionContext)
	 */
	public void commit(TransactionContext context) throws ResourceException {
		// Commit only delegates to the peer, and the lists are not cleared here.
		try {
			peer.commit();
		} catch (TransactionException exception) {
			category.error(74, exception);
			throw new ResourceException(exception);
		}
	}

	/**
	 * @see com.caldazo.transaction.common.Resource#prepare(TransactionContext)
	 */
	public void prepare(TransactionContext context) throws ResourceException {

		// The counter sits outside the try so the finally block can log how many inserts ran, even
		// after a failure.
		int nbObjects = 0;
		
		try {
			// prePrepare runs before any insert and postPrepare after all of them. A failure skips
			// postPrepare.
			peer.prePrepare();

			Iterator iter = contents.keySet().iterator();
			String persistent = null;
			List contentList = null;
			int size = 0;
			Content content = null;
			
			while (iter.hasNext()) {	
				persistent = (String) iter.next();
				contentList = (List) contents.get(persistent);
				
				if (contentList != null) {
					size = contentList.size();
					
					for (int index=0; index<size; index++) {
						content = (Content) contentList.get(index);
						// Null entries are skipped and not counted.
						if (content != null) {
							peer.insert(persistent, content);
							nbObjects++;
						}
					}
				}
			}
			peer.postPrepare();
		} catch (Exception exception) {
			// Any exception, including runtime ones, becomes a ResourceException, and the
			// remaining inserts are not attempted.
			category.error(75, exception);
			throw new ResourceException(exception);
		} finally {
			if (category.isDebug4On() == true) {
				category.debug4("LockedContents.prepare(): " + nbObjects + " locked Content object were sent to the persistence peer.");
			}
		}
	}
	
	/**
	 * @see com.caldazo.transaction.common.Resource#rollback(TransactionContext)
	 */
	public void rollback(TransactionContext context) throws ResourceException {
		try {
			// Rollback only delegates to the peer, and queued contents stay until release.
			peer.rollback();
		} catch (TransactionException exception) {
			category.error(76, exception);
			throw new ResourceException(exception);
		}
	}

	/**
	 * Sets or resets the current persistent peer to associate to this lock.
	 * @param peer The persistent peer.
	 */	
	private final void setPersistentPeer(PersistentPeer peer) throws LockException {
		
		if (peer == null) {
			category.error(71);
			throw new LockException("The content peer is null.");
		}

		this.peer = peer;
	}
	
}
