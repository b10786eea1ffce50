/*
 * Gives the lightweight modifying state its next states: unmodified on abort, deleting on remove,
 * and modify-committing after execute.
 */
package com.caldazo.persist.lightweight.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.state.State;
import com.caldazo.persist.state.StateModifying;

/**
 * Implementation of the state when an instance
 * has been modified.
 */
public class LightStateModifying extends StateModifying {
		
	/**
	 * @see com.caldazo.persist.state.State#abort()
	 */
	public State abort() {
		State state = new LightStateUnmodified();
		return state.initialise(data);
	}
	
	/**
	 * @see com.caldazo.persist.state.State#remove()
	 */
	public State remove() {
		// Only data is passed on here, so any pending changes in modified are dropped when the
		// instance is deleted.
		State state = new LightStateDeleting();
		return state.initialise(data);
	}

	/**
	 * @see com.caldazo.persist.state.State#execute(PersistentPeer, Persistent)
	 */
	public State execute(PersistentPeer peer, Persistent persistent) throws PersistenceException {
		// The update sends only the changed fields, and only for an instance whose isPersisted is
		// true.
		if (persistent.isPersisted() == true)
			peer.update(persistent, modified);
		
		// modified is handed over so that a later commit can merge it into data.
		State state = new LightModifyCommitting(modified);
		return state.initialise(data);
	}
}
