package com.caldazo.persist.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;

/**
 * The StateDeleting state is the state that an object is in once it has been
 * set to delete. The object will remain in this state until it is committed. It
 * will abort back to an unmodified state. Modify changes will resurrect the
 * object, executing it will move the object on to a deleteCommiting state.
 * @see StateDeleteCommitting StateDeleteCommitting
 * @see StateUnmodified StateUnmodified
 * @see StateModifying StateModifying
 */

public class StateDeleting extends State
{

	public StateDeleting()
	{
	}

	public boolean isDirty()
	{
		return true;
	}

	/**
	 * Abort returns to unmodified over the same data. This state writes nothing to storage before
	 * execute.
	 */
	public State abort()
	{
		// create new state
		State unmodified = new StateUnmodified();
		// initialise with existing data
		return unmodified.initialise( data );
	}

	/**
	 * Modifying an object marked for deletion cancels the delete. The change goes into a fresh
	 * modifying state built on the current data.
	 */
	public State modify( String field, Object value )
		throws PersistenceException
	{
		// create a new modifying state
		State modifying = new StateModifying();
		// initialise from the existing data
		modifying.initialise( data );
		// change the modfying state as requested
		return modifying.modify( field, value );
	}

	public State modify( Content modifications )
		throws PersistenceException
	{
		// create a new modifying state
		State modifying = new StateModifying();
		// initialise from the existing data
		modifying.initialise( data );
		// change the modifying state as requested
		return modifying.modify( modifications );
	}

	/**
	 * Storage is deleted only for persisted objects. Either way the result is a delete-committing
	 * state, and removal from the container waits for commit.
	 */
	public State execute( PersistentPeer peer, Persistent persistent )
		throws PersistenceException
	{
		// if a persistent object delete underlying storage
		if( persistent.isPersisted() )
			peer.delete( persistent, data );
		// create a delete committing state
		State state = new StateDeleteCommitting();
		// initialise and return the state
		return state.initialise( data );
	}

}
