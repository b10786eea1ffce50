package com.caldazo.persist.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.util.Content;

/**
 * The StateNewDeleted state
 */

public class StateNewDeleted extends State
{

	public StateNewDeleted()
	{
	}

	public boolean isDirty()
	{
		return true;
	}

	/**
	 * Modifying a removed new object brings it back to new and applies the change there. Execute
	 * keeps this state, so nothing is ever inserted.
	 */
	public State modify( String field, Object value )
		throws PersistenceException
	{
		State state = new StateNew();
		// patch current state with data
		state.initialise( data );
		// now modify that data
		return state.modify( field, value );
	}

	public State modify( Content modifications )
		throws PersistenceException
	{
		State state = new StateNew();
		// patch current state with data
		state.initialise( data );
		// now modify that data
		return state.modify( modifications );
	}


}
