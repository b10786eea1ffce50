package com.caldazo.persist.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;

/**
 * The StateNew state is transitional to and from the new deleted state. To get
 * out of a new state you can only go forward (execute) or delete.
 */

public class StateNew extends State
{

	public StateNew()
	{
	}

	public boolean isDirty()
	{
		return true;
	}

	public State remove()
	{
		// create new state
		State state = new StateNewDeleted();
		// initialise with existing data
		return state.initialise( data );
	}

	/**
	 * A new object has no stored copy yet, so changes go straight into its data instead of a
	 * separate pending set.
	 */
	public State modify( String field, Object value )
		throws PersistenceException
	{
		// modify new object directly
		data.put( field, value );
		return this;
	}

	public State modify( Content modifications )
		throws PersistenceException
	{
		// modify the value
		data.merge( modifications );
		return this;
	}
	
	/**
	 * Only persisted objects are inserted. The object joins its container later, on commit in
	 * StateNewCommitting.
	 */
	public State execute( PersistentPeer peer, Persistent persistent ) 
		throws PersistenceException
	{
		// if a persistent object insert into underlying storage
		if( persistent.isPersisted() )
			peer.insert( persistent, data );
		// create a newCommitting state
		State state = new StateNewCommitting();
		// initialise and return the state
		return state.initialise( data );
	}

}
