/*
 * Holds the pending field changes after the peer update and until the transaction ends; commit
 * folds them into data and abort drops them.
 */
package com.caldazo.persist.lightweight.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.state.State;
import com.caldazo.persist.util.Content;

public class LightModifyCommitting extends State {
		
	protected Content modified = null;
	
	public LightModifyCommitting(Content modified) {
		this.modified = modified;
	}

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
		State state = new LightStateUnmodified();
    	// The merge happens only on commit, so an aborted transaction leaves data exactly as it
    	// was before the modifications.
    	data.merge(modified);
    	return state.initialise(data);
	}


	/**
	 * @see com.caldazo.persist.state.State#abort()
	 */
	public State abort() {
		State state = new LightStateUnmodified();
		return state.initialise(data);
	}
	

}
