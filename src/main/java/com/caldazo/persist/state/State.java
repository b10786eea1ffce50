package com.caldazo.persist.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;

/**
 * A persistent object can be in one of a number of states. Each state indicates
 * how the persistent object should behave if certain events occur. A persistent
 * object could be newly created, unmodified or deleted.
 * 
 */

public abstract class State
{
	// The data contained in the object while it is in this state
	protected Content data = null;

	/**
	 * Returns this so a new state can be created and initialised in one expression. The content is
	 * shared by reference, not copied.
	 */
	public State initialise( Content theData )
	{
		data = theData;
		return this;
	}

	public Content getData()
	{
		return data;
	}

	/**
	 * By default every event leaves the object in the same state. Subclasses override only the
	 * events they react to.
	 */
	public State commit( Persistent persistent ) throws PersistenceException
	{
		return this;
	}

	public State abort()
	{
		return this;
	}

	public State remove()
	{
		return this;
	}

	public boolean isDirty()
	{
		return false;
	}

	/**
	 * Throws NullPointerException if the state was never initialised with content.
	 */
	public Object read( Object field )
	{
		return data.get( field );
	}

	public State modify( String field, Object value ) throws PersistenceException
	{
		return this;
	}

	public State modify( Content modifications ) throws PersistenceException {
		return this;
	}

	public State execute( PersistentPeer peer, Persistent persistent )
		throws PersistenceException
	{
		return this;
	}
}
