package com.caldazo.persist.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;

/**
 * When an object is modified and executed it transfers into a modifyCommitting
 * state. A modifyCommitting state is the state between executing modifications
 * on a persistent object and committing those modifications. A modify
 * committing state remembers and merges all modifications made to itself and
 * relinquishes control back to a unmodified state once it is successful.
 * @see StateModifying StateModifying
 * @see StateUnmodified StateUnmodified
 */

public class StateModifyCommitting extends State
{
	// the modified object data needed by a state modifyCommitting
	protected Content modified = null;

	/**
	 * The pending changes are kept by reference. Initialise must still be called to supply the
	 * base data.
	 */
	public StateModifyCommitting( Content modified )
	{
		this.modified = modified;
	}

	public boolean isDirty()
	{
		return true;
	}

	/**
	 * The changes are merged into data only here, so until commit data still holds the values from
	 * before the modification.
	 */
	public State commit( Persistent persistent )
		throws PersistenceException
	{
		// create a new state
		State unmodified = new StateUnmodified();
		// merge the modified content with the persistent's data content
		data.merge( modified );
		// return the state after successfully initialising with the merged
		// content
		return unmodified.initialise( data );
	}

	/**
	 * Abort discards the executed changes and keeps the old data. An update already sent by
	 * StateModifying.execute is not rolled back here.
	 */
	public State abort()
	{
		// create new state
		State unmodified = new StateUnmodified();
		// initialise with existing data
		return unmodified.initialise( data );
	}
}
