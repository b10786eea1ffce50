package com.caldazo.db.persist.session;

import com.caldazo.db.persist.PersistenceException;

/**
 * Iterates over the persistent objects a query found.
 */
public interface PersistentIterator {

	/**
	 * Gets the next objects.
	 *
	 * @param count the number of objects wanted.
	 * @return at most count objects, none once all were read.
	 * @throws PersistenceException if the objects cannot be read.
	 */
	public Object[] getNext(int count) throws PersistenceException;

	/**
	 * Releases the results of the query.
	 */
	public void release();
}
