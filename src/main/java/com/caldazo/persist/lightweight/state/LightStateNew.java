package com.caldazo.persist.lightweight.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.state.State;
import com.caldazo.persist.state.StateNew;

/**
 * Implementation of the state when an instance
 * has been created and before commit.
 */
public class LightStateNew extends StateNew {

	/**
	 * @see com.caldazo.persist.state.State#remove()
	 */
	public State remove() {
		// A delete before any commit leads to LightNewDeleted, from which a later modify revives
		// the instance as new.
		State state = new LightNewDeleted();
		return state.initialise(data);
	}

	/**
	 * @see com.caldazo.persist.state.State#execute(PersistentPeer, Persistent)
	 */
	public State execute(PersistentPeer peer, Persistent persistent) throws PersistenceException {

		// The insert sends the full data and runs only when isPersisted() is true.
		if (persistent.isPersisted() == true)
			peer.insert(persistent, data);
		
		State state = new LightNewCommitting();
		return state.initialise(data);
	}	
}
