package com.caldazo.persist.lightweight.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.state.State;
import com.caldazo.persist.util.Content;

/**
 * Implementation of the state that is meant
 * to represent an instance that is currently
 * in cache and unmodified.
 */
public class LightStateUnmodified extends State {
	
	/**
	 * @see com.caldazo.persist.state.State#remove()
	 */
	public State remove() {
		// A delete keeps the current data, so abort can restore it.
		State state = new LightStateDeleting();
		return state.initialise(data);
	}
	
	/**
	 * @see com.caldazo.persist.state.State#modify(String, Object)
	 */
	public State modify(String field, Object value) throws PersistenceException {
		// The modifying state is initialised with current data before the change is applied.
		State state = new LightStateModifying();
		state.initialise(data);
		return state.modify(field, value);
	}
	
	/**
	 * @see com.caldazo.persist.state.State#modify(Content)
	 */
	public State modify(Content modifications) throws PersistenceException {
		State state = new LightStateModifying();
		state.initialise(data);
		return state.modify(modifications);
	}
}
