package com.caldazo.db.persist.metadata;

import com.caldazo.db.persist.PersistenceException;

/**
 * An exception thrown when accessing a property fails.
 */
public class PropertyAccessException extends PersistenceException {

	/**
	 * Creates a new property access exception without any message.
	 */
	public PropertyAccessException() {
		super();
	}
	
	/**
	 * Creates a new property access exception with the given message.
	 */
	public PropertyAccessException(String message) {
		// A null message becomes an empty string.
		super((message == null) ? "" : message);
	}
	
	/**
	 * Creates a new property access exception from the given java exception.
	 */
	public PropertyAccessException(Exception e) {
		// Only the message of e is kept, and e is not attached as the cause. A null e gives an
		// empty message.
		super((e == null) ? "" : e.getMessage());
	}
}
