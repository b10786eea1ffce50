/*
 * Commit step that LockedPersistents.commit runs on each locked persistent after peer.commit
 * succeeds.
 */
package com.caldazo.persist.lock;

import com.caldazo.transaction.common.Recoverable;
import com.caldazo.transaction.common.ResourceException;

/**
 * @see com.caldazo.persist.lock.LockProcessor
 */
public class LockCommit implements LockProcessor {

	/** 
	 * Constructs a new processor.
	 */		
	public LockCommit() {
		super();
	}

	/**
	 * @see com.caldazo.persist.lock.LockProcessor#process(Recoverable)
	 */
	public void process(Recoverable resource) throws ResourceException {
		resource.commit();		
	}

}
