/*
 * Rollback step that LockedPersistents.rollback runs on each persistent after peer.rollback; if
 * that call throws, no persistent is processed.
 */
package com.caldazo.persist.lock;

import com.caldazo.transaction.common.Recoverable;
import com.caldazo.transaction.common.ResourceException;

/**
 * @see com.caldazo.persist.lock.LockProcessor
 */
public class LockRollback implements LockProcessor {

	/** 
	 * Constructs a new processor.
	 */		
	public LockRollback() {
		super();
	}

	/**
	 * @see com.caldazo.persist.lock.LockProcessor#process(Recoverable)
	 */
	public void process(Recoverable resource) throws ResourceException {
		resource.rollback();		
	}

}
