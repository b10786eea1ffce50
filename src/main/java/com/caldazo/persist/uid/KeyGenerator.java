package com.caldazo.persist.uid;

import com.caldazo.persist.PersistenceException;

/**
 * This interface is implemented by classes responsible for generating unique
 * object identifiers. The returned type of this factory is an Object type. This
 * gives great flexibility but will have to be cast to the correct type when
 * loading and saving to the underlying object database.
 * @see KeyGeneratorFactory KeyGeneratorFactory
 * @see KeyGeneratorFactoryRegistry KeyGeneratorFactoryRegistry
 */

public interface KeyGenerator
{
	/**
	 * Callers must cast the key to the type their storage expects. HighLowGenerator returns a
	 * String such as "42:7".
	 */
	public Object generateKey()
		throws PersistenceException;

}
