package com.caldazo.persist.uid;

import com.caldazo.persist.PersistenceException;

/**
 * A HighLowGeneratorFactory that always hands out the same key generator, so
 * a single high/low key is essentially an autoNumber. Please be aware of the
 * problems with using an auto-incrementing field when inserting multiple
 * objects in the same transaction.
 */

public class SingleHighLowGeneratorFactory
	extends HighLowGeneratorFactory
{
	// every factory has a key generator
	protected KeyGenerator generator = null;

	/**
	 * The single generator is created here, so the source is read once, at construction.
	 */
	public SingleHighLowGeneratorFactory( HighLowDataSource source )
		throws PersistenceException
	{
		// call the super constructor
		super( source );
		// and create the generator
		generator = super.getKeyGenerator();
	}

	/**
	 * All callers share one generator and one key sequence. Its increment is locked, so concurrent
	 * callers get different low values.
	 */
	public KeyGenerator getKeyGenerator()
		throws PersistenceException
	{
		// always provide the same generator
		return generator;
	}

}
