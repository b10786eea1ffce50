/*
 * Deletion state that is waiting for the transaction outcome after the peer has been asked to
 * delete.
 */
package com.caldazo.persist.lightweight.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.state.State;
import com.caldazo.persist.state.StateDeleted;

public class LightDeleteCommitting extends State {

	/**
	 * @see com.caldazo.persist.state.State#isDirty()
	 */
	public boolean isDirty() {
		return true;
	}

	/**
	 * @see com.caldazo.persist.state.State#commit(Persistent)
	 */
	public State commit(Persistent persistent) throws PersistenceException {
    	// A commit ends in the shared StateDeleted.deleted instance.
    	return StateDeleted.deleted;
	}


	/**
	 * @see com.caldazo.persist.state.State#abort()
	 */
	public State abort() {
		State state = new LightStateUnmodified();
		// An abort rebuilds an unmodified state from the same data, undoing the remove.
		return state.initialise(data);
	}
	

}
