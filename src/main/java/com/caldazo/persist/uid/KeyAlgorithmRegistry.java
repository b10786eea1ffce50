package com.caldazo.persist.uid;

import com.caldazo.persist.PersistenceException;

/**
 * This interface is provided for users who might want to implement their own
 * registry of key generator factories.
 */

public interface KeyAlgorithmRegistry
{
	/**
	 * KeyGeneratorFactoryRegistry returns null for an unknown ID.
	 */
	public KeyGeneratorFactory lookup( String factoryID )
		throws PersistenceException;

}
