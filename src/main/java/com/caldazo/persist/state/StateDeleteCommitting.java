package com.caldazo.persist.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.container.Container;
import com.caldazo.persist.spi.Persistent;

/**
 * The StateDeleteCommitting state. An object is in this state after is has
 * executed its state transition and it is waiting to be committed. When the
 * object is committed it's container is notified so that the object can be
 * removed from the container.
 * @see com.caldazo.persist.container.Container Container
 * @see Persistent Persistent
 */

public class StateDeleteCommitting extends State
{

	public StateDeleteCommitting()
	{
	}

	public boolean isDirty()
	{
		return true;
	}

	/**
	 * Removes the object from its container and moves to the single shared deleted state. The data
	 * is dropped, so nothing can be restored afterwards.
	 */
	public State commit( Persistent persistent ) throws PersistenceException
	{
		// get the container
		Container container = persistent.getContainer();
		// remove the object
		container.remove( persistent );
		// return the committed state
		return StateDeleted.deleted;
	}

	/**
	 * Abort makes no storage call, so a delete already sent by StateDeleting.execute is not
	 * reversed here.
	 */
	public State abort()
	{
		// create new state
		State unmodified = new StateUnmodified();
		// initialise with existing data
		return unmodified.initialise( data );
	}

}
