package com.caldazo.persist.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.container.Container;
import com.caldazo.persist.spi.Persistent;

/**
 * The StateNewCommitting state
 * @see StateNew StateNew
 */

public class StateNewCommitting extends State
{

	public StateNewCommitting()
	{
	}

	public boolean isDirty()
	{
		return true;
	}

	/**
	 * The new object joins its container only on commit. From then on it behaves as an existing
	 * object with no pending changes.
	 */
	public State commit( Persistent persistent )
		throws PersistenceException
	{
		// get the container
		Container container = persistent.getContainer();
		// add the object
		container.add( persistent );
		// create new state
		State unmodified = new StateUnmodified();
		// initialise with existing data
		return unmodified.initialise( data );
	}

	/**
	 * Abort returns to new so the object can be executed again. An insert already made is not
	 * undone here.
	 */
	public State abort()
	{
		// create a new state
		State state = new StateNew();
		// initialise with the existing data and return that state.
		return state.initialise( data );
	}

}
