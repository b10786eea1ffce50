/*
 * Prepare step that LockedPersistents.prepare runs on each locked persistent between
 * peer.prePrepare and peer.postPrepare; any failure becomes a ResourceException.
 */
package com.caldazo.persist.lock;

import com.caldazo.transaction.common.Recoverable;
import com.caldazo.transaction.common.ResourceException;

/**
 * @see com.caldazo.persist.lock.LockProcessor
 */
public class LockPrepare implements LockProcessor {

	/** 
	 * Constructs a new processor.
	 */		
	public LockPrepare() {
		super();
	}

	/**
	 * @see com.caldazo.persist.lock.LockProcessor#process(Recoverable)
	 */
	public void process(Recoverable resource) throws ResourceException {
		resource.prepare();	
	}

}
