package com.caldazo.persist.traversal;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.spi.Persistent;

/**
 * A Visitor pattern has a visitor and a element who is visited by the visitor.
 * This is the visitor. Where the Persisten interface implements an element this
 * interface implements the visitor. Simply overload this to perform different
 * traversal behaviours (stateless wherever possible, though this is not
 * necessarily required).
 */

public interface PersistentVisitor
{
	/**
	 * Receives each visited persistent. Behaviour differs per implementation, so keep state out of
	 * the visitor where possible.
	 */
	public void visit( Persistent accepter )
		throws PersistenceException;

}
