package com.caldazo.persist.state;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.PersistentContent;

/**
 * The StateModifying state indicates that certain changes are pending
 * persistent state. Modifications to an object are remembered before
 * committing the changes. Different states mean the same event can perform
 * different behaviours creating transitions between the object and it's
 * different states defining this behaviour.
 */

public class StateModifying extends State
{
	// the modified object data needed by a state modifying
	protected Content modified = null;

	public StateModifying()
	{
	}

	/**
	 * Starts with modified as a clone, so changes leave the original until commit. If the content
	 * cannot be cloned, one object serves as both.
	 */
	public StateModifying( Content data )
	{
		try
		{
			// modify a copy, so that an abort gives the data back as it was
			modified = (Content)data.clone();
		}
		catch( CloneNotSupportedException ex )
		{
			modified = data;
		}
		super.initialise( data );
	}

	/**
	 * Pending changes start empty except for PKUID, so the set passed to peer.update always
	 * carries the object's key.
	 */
	public State initialise( Content theData )
	{
		super.initialise( theData );
		try
		{
			// A null or PersistentContent base gets a fresh PersistentContent. Other types are
			// cloned and then cleared, so the concrete type is kept but holds no entries.
			if( theData == null || theData instanceof PersistentContent )
				modified = new PersistentContent();
			else
			{
				modified = (Content)theData.clone();
				modified.clear();
			}
		}
		catch( CloneNotSupportedException ex )
		{
			modified = new PersistentContent();
		}
		// add the primary key id
		if( theData != null )
			modified.put( "PKUID", theData.get( "PKUID" ) ); 
		return this;
	}

	public boolean isDirty()
	{
		return true;
	}

	/**
	 * Fields with a pending change read the new value. All others fall back to the stored data.
	 */
	public Object read( Object field )
	{
		if( modified.containsProperty( field ) )
			return modified.get( field );
		return super.read( field );
	}

	public State modify( String field, Object value )
		throws PersistenceException
	{
		// modify the value
		modified.put( field, value );
		return this;
	}

	public State modify( Content modifications )
		throws PersistenceException {
		// modify the value
		modified.merge(modifications);
		return this;
	}
	
	public State abort()
	{
		// create new state
		State unmodified = new StateUnmodified();
		// initialise with existing data
		return unmodified.initialise( data );
	}

	/**
	 * Removing discards the pending changes. The deleting state keeps only the original data.
	 */
	public State remove()
	{
		// create a new deleting state
		State deleting = new StateDeleting();
		// initialise and return the deleting state 
		return deleting.initialise( data );
	}

	/**
	 * Only the pending set, including PKUID, is sent to the peer. The data itself is merged later,
	 * on commit.
	 */
	public State execute( PersistentPeer peer, Persistent persistent)
		throws PersistenceException
	{
		// if the persistent object update the underlying storage
		if( persistent.isPersisted() )
			peer.update( persistent, modified );
		// create a committing state
		State committing = new StateModifyCommitting( modified );
		// initialise and return the state
		return committing.initialise( data );
	}

}
