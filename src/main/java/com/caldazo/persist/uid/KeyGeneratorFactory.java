package com.caldazo.persist.uid;

import com.caldazo.persist.PersistenceException;

/**
 * A key factory. A key factory interface is responsible for returning a
 * KeyGenerator. Implement this interface to add a new key factory. Make sure
 * the KeyGenerator returned is of the correct super class type (i.e. the key
 * returned from the KeyGenerator is of the correct type).
 * @see KeyGenerator KeyGenerator
 */

public interface KeyGeneratorFactory
{
	/**
	 * The ID is the registry key. It must be non-null, and a duplicate ID is ignored on register.
	 */
	public String getFactoryID();

	public KeyGenerator getKeyGenerator()
		throws PersistenceException;

}
