package com.caldazo.persist.lightweight.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.state.State;
import com.caldazo.persist.util.Content;

/**
 * Implementation of the state when an instance
 * has been created and then deleted before commit.
 */
public class LightNewDeleted extends State {
	
	/**
	 * @see com.caldazo.persist.state.State#isDirty()
	 */
	public boolean isDirty() {
		return true;
	}

	/**
	 * @see com.caldazo.persist.state.State#modify(String, Object)
	 */
	public State modify(String field, Object value) throws PersistenceException {
		// Modifying an instance that was created and then deleted revives it as new, so it is
		// inserted rather than updated.
		State state = new LightStateNew();
		state.initialise(data);
		return state.modify(field, value);
    }

	/**
	 * @see com.caldazo.persist.state.State#modify(Content)
	 */
	public State modify(Content modifications) throws PersistenceException {
		// Same revival as the single-field modify, applied to a whole set of modifications.
		State state = new LightStateNew();
		state.initialise(data);
		return state.modify(modifications);
	}


}
