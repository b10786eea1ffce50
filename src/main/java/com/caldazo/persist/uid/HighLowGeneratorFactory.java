package com.caldazo.persist.uid;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;

/**
 * Each getKeyGenerator call builds a new generator, and each one fetches its own high/low data
 * from the shared source.
 */
public class HighLowGeneratorFactory
	implements KeyGeneratorFactory
{
	// the factory ID
	public static final String FACTORYID = "HIGH/LOW";
	// a pointer to the data source for the factory
	protected HighLowDataSource source = null;
	// logging capability
	protected CTLogger category = null;

	/**
	 * A null source is rejected here, before any generator is requested.
	 */
	public HighLowGeneratorFactory( HighLowDataSource source )
		throws PersistenceException
	{
		// initialise category
		category = LoggingManager.getLogger( this.getClass() );
		// if  source is null
		if( source == null )
		{
			category.error( 92 );
			throw new PersistenceException( "The high low data source is null." );
		}
		// initialise member data
		this.source = source;
	}

	public String getFactoryID()
	{
		return FACTORYID;
	}

	public KeyGenerator getKeyGenerator()
		throws PersistenceException
	{
		// create a new key generator
		return new HighLowGenerator( source );
	}

}
