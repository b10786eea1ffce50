package com.caldazo.persist.lock;

import com.caldazo.persist.PersistenceException;

/** 
 * Exception thrown when a lock on an object cannot be 
 * granted to the specified transaction.
 *  
 * @see com.caldazo.persist.PersistenceException
 *
 */
public class LockNotGrantedException extends PersistenceException {

	/** 
	 * Constructs a new lock not granted exception.
	 */	
	public LockNotGrantedException() {
		// Thrown by LightPersistent.validate when an instance is already held by a different lock.
		super();
	}

	/** 
	 * Constructs a new lock not granted exception with the specified detail message. 
	 * @param reason The reason to the failure.
	 */	
	public LockNotGrantedException(String reason) {
		super(reason);
	}		

	/** 
	 * Constructs a persistent not granted exception with an already defined exception.
	 * @param exception The underline exception.
	 */	
	public LockNotGrantedException(Exception exception) {
		super(exception);
	}	  	
}
