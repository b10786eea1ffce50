package com.caldazo.persist.uid;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;

import java.util.Hashtable;

/**
 * The registry exists to provide global control of UID generation. Key
 * generator factories are registered under their factory ID and can be looked
 * up or unregistered by that ID. Registering a factory with an ID that is
 * already registered logs a warning and keeps the existing factory.
 */

public final class KeyGeneratorFactoryRegistry
	implements KeyAlgorithmRegistry
{
	// local reference to the singleton
	private static KeyGeneratorFactoryRegistry registry = new KeyGeneratorFactoryRegistry();
	// a hashtable containing the FactoryID and corresponding factory
	protected Hashtable factories = null;
	// for logging
	protected CTLogger category = null;

	private KeyGeneratorFactoryRegistry()
	{
		// initialise category
		category = LoggingManager.getLogger( this.getClass() );
		// create the hashtable
		factories = new Hashtable();
	}

	/**
	 * The registry is static to guarantee all factories are available for key
	 * generation to all persistent objects.
	 */

	public static KeyGeneratorFactoryRegistry getKeyGeneratorFactoryRegistry()
	{
		// Every caller gets the same instance, so registrations and clear affect all users of the
		// registry.
		return registry;
	}

	/**
	 * Removes every factory for all callers of the shared registry, not just the one calling
	 * clear.
	 */
	public void clear()
	{
		factories.clear();
	}

	/**
	 * The first registration wins. A second factory with the same ID is only logged and dropped,
	 * so unregister first to replace one.
	 */
	public void register( KeyGeneratorFactory factory )
		throws PersistenceException
	{
		// check factory for null
		if( factory == null ) {
			category.error( 93 );
			throw new PersistenceException( "The key generator factory is null." );
		}
		// get the factory ID.
		String factoryID = factory.getFactoryID();
		if( factoryID == null ) {
			category.error( 94 );
			throw new PersistenceException( "The factory ID is null." );
		}
		// now the case where the factory ID already exists 
		// in the registry.
		if( factories.containsKey( factoryID ) )
		{
			Object[] array = { factoryID };
			category.warn( 173, array );	
			
		}
		// else register the new factory
		else
			factories.put( factoryID, factory );
	}

	/**
	 * Returns null when no factory has the ID. Only a null ID throws.
	 */
	public KeyGeneratorFactory lookup( String factoryID )
		throws PersistenceException
	{
		// validate the factory ID
		if( factoryID == null ) {
			category.error( 95 );
			throw new PersistenceException( "The factory ID is null" );
		}
		// lookup the factory and return
		return (KeyGeneratorFactory)factories.get( factoryID );
	}

	/**
	 * Returns the removed factory, or null when the ID was not registered.
	 */
	public KeyGeneratorFactory unregister( String factoryID )
		throws PersistenceException
	{
		// validate the factory ID
		if( factoryID == null ) {
			category.error( 96 );
			throw new PersistenceException( "The factory ID is null" );
		}
		// remove the factory and return it
		return (KeyGeneratorFactory)factories.remove( factoryID );
	}

}
