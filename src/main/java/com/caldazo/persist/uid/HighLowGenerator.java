package com.caldazo.persist.uid;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;

/**
 * The HighLowGenerator class is subject to a high low data source. The source
 * provides the underlying mechanism for updating and retrieving the High/Low
 * data. Keys are generated as the high value, a delimiter (:) and an
 * incrementing low value.
 */

public class HighLowGenerator
	implements KeyGenerator
{
	// reference to the data source
	protected HighLowDataSource source = null;
	// field containing the current low key
	protected int low = 0;
	// the current high key
	protected String high = null;
	// logging capability
	protected CTLogger category = null;

	public HighLowGenerator( HighLowDataSource source )
		throws PersistenceException
	{
		// initialise category
		category = LoggingManager.getLogger( this.getClass() );
		// check source for null
		if( source == null ) {
			category.error( 91 );
			throw new PersistenceException("The high low data source is null." );
		}
		// initialise the source
		this.source = source;
		// call initialise
		initialise();
	}

	/**
	 * Fetches a fresh high/low pair. It runs from the constructor and again, under the lock, once
	 * low reaches Integer.MAX_VALUE. Example: high 42 gives the prefix "42:".
	 */
	protected void initialise()
		throws PersistenceException
	{
		// get a High Low data object
		HighLowData data = source.getHighLowData();
		// validate for null
		if( data == null ) {
			category.error( 90 );
			throw new PersistenceException( "The high low data is null." );
		}
		// initialise the low
		low = data.getLow();
		// get the high value into a string
		StringBuffer buffer = new StringBuffer();
		// append the new High and delimiter (:)
		buffer.append( data.getHigh() );
		// Trimming removes leading and trailing spaces that a padded high value would add to the
		// prefix.
		buffer.append( ":" );
		// remove any leading and trailing spaces
		high = buffer.toString().trim();
	}

	/**
	 * Only reading and incrementing low is locked. The string is built from locals, so that part
	 * can run concurrently. Example: prefix "42:" with low 6 yields "42:7".
	 */
	public Object generateKey()
		throws PersistenceException
	{
		// initialise values 
		String theHigh = null;
		int theLow = 0;
		// synchronise on this object
		synchronized( this )
		{
			// if the low has overflowed then reset
			if( low >= Integer.MAX_VALUE )
				initialise();
			// initialise local variables with current values
			theHigh = high;
			// increment the value of low
			theLow = ++low;
		}
		// use a local string buffer (we don't need it to be
		// thread safe.
		StringBuffer computationBuffer = new StringBuffer( theHigh );
		// append the low value to give the UID
		computationBuffer.append( Integer.toString( theLow ) );
		// return the UID as a string
		return computationBuffer.toString();
	}

}
