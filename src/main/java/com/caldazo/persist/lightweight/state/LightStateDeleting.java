/*
 * Removal state for a loaded instance. abort goes back to unmodified, and a later change cancels
 * the delete through a modifying state. execute sends the delete to the peer and then waits in
 * LightDeleteCommitting.
 */
package com.caldazo.persist.lightweight.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.state.State;
import com.caldazo.persist.util.Content;

/**
 * Implementation of the state when an instance
 * has been deleted.
 */
public class LightStateDeleting extends State {
	
	/**
	 * @see com.caldazo.persist.state.State#isDirty()
	 */
	public boolean isDirty() {
		return true;
	}

	/**
	 * @see com.caldazo.persist.state.State#abort()
	 */
	public State abort() {
		State state = new LightStateUnmodified();
		return state.initialise(data);
	}
	
	/**
	 * @see com.caldazo.persist.state.State#modify(String, Object)
	 */
	public State modify(String field, Object value) throws PersistenceException {
		State state = new LightStateModifying();
		// The modifying state must first receive the current data. The change is then applied to
		// it, and whatever state its modify returns becomes the result.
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

	/**
	 * @see com.caldazo.persist.state.State#execute(PersistentPeer, Persistent)
	 */
	public State execute(PersistentPeer peer, Persistent persistent) throws PersistenceException {
		// The peer is called only when isPersisted is true; otherwise the state still moves to
		// delete-committing without any back-end call.
		if (persistent.isPersisted() == true)
			peer.delete(persistent, data);
		
		State state = new LightDeleteCommitting();
		return state.initialise(data);
	}
}
