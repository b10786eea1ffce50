package com.caldazo.persist.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.util.Content;

/**
 * The StateUnmodified state is the state of an object with no pending changes.
 * Commits and aborts do nothing. Modifications move the object to a modifying
 * state and removal moves it to a deleting state.
 * @see StateModifying StateModifying
 * @see StateDeleting StateDeleting
 */

public class StateUnmodified extends State
{

	public StateUnmodified()
	{
	}

	/**
	 * Remove moves to deleting over the same data. Nothing is written until execute.
	 */
	public State remove()
	{
		// create a new deleting state
		State deleting = new StateDeleting();
		// initialise and return the deleting state 
		return deleting.initialise( data );
	}

	public boolean isDirty()
	{
		return false;
	}

	/**
	 * The first change creates a modifying state whose pending set holds only PKUID, then applies
	 * the change to it.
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
		// change the modfying state as requested
		return modifying.modify( modifications );
	}


}
