package com.caldazo.persist.uid;

import com.caldazo.persist.PersistenceException;

/**
 * This interface is implemented for use with the HighLowGenerator and the
 * HighLowGeneratorFactory.
 * @see HighLowGenerator HighLowGenerator
 * @see HighLowGeneratorFactory HighLowGeneratorFactory
 */

public interface HighLowDataSource
{
	/**
	 * Must return non-null data. HighLowGenerator rejects null with a PersistenceException.
	 */
	public HighLowData getHighLowData()
		throws PersistenceException;

}
