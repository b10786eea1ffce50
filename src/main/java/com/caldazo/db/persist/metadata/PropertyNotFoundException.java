/*
 * Persistence exception for a missing property. A null reason or exception becomes an empty
 * message, and an exception contributes only its message.
 */
package com.caldazo.db.persist.metadata;

import com.caldazo.db.persist.PersistenceException;

public class PropertyNotFoundException extends PersistenceException
{
	public PropertyNotFoundException()
		{ super(); }
	public PropertyNotFoundException(String reason)
		{ super(reason == null ? "" : reason); }
	public PropertyNotFoundException(Exception exception)
		{ super(exception == null ? "" : exception.getMessage()); }
}
