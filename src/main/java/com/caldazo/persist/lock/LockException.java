package com.caldazo.persist.lock;

import com.caldazo.persist.PersistenceException;

/** 
 * Exception thrown if an unexpected exception occurs or
 * if the current thread is invoking unknown or invalid locks.
 *  
 * @see com.caldazo.persist.PersistenceException
 *
 */
public class LockException extends PersistenceException {

	/** 
	 * Constructs a new lock exception.
	 */	
	public LockException() {
		// Extends PersistenceException, so callers catching PersistenceException also catch lock
		// failures.
		super();
	}

	/** 
	 * Constructs a new lock exception with the specified detail message. 
	 * @param reason The reason to the failure.
	 */	
	public LockException(String reason) {
		super(reason);
	}		

	/** 
	 * Constructs a persistent exception with an already defined exception.
	 * @param exception The underline exception.
	 */	
	public LockException(Exception exception) {
		super(exception);
	}	  	
}
