package com.caldazo.persist.traversal;

import com.caldazo.persist.PersistenceException;

/**
 * This interface is implemented by an element that can be visited by a persistent
 * visitor. Typically this will be called visit but visit is an overloaded method
 * on the Visitor pattern so accept is clearer.
 */

public interface PersistentElement
{
	/**
	 * Any PersistenceException thrown while visiting may propagate to the caller.
	 */
	public void accept( PersistentVisitor visitor )
		throws PersistenceException;
}
