package com.caldazo.persist.lightweight.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.state.State;

/**
 * Implementation of the state when a new instance
 * is committing to the back-end.
 */
public class LightNewCommitting extends State {
	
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
		// After commit the instance is unmodified, so later changes go through the modifying path.
		State state = new LightStateUnmodified();
		return state.initialise(data);
	}


	/**
	 * @see com.caldazo.persist.state.State#abort()
	 */
	public State abort() {
		// Abort returns to new, so the next execute sends an insert again.
		State state = new LightStateNew();
		return state.initialise(data);
	}
	

}
