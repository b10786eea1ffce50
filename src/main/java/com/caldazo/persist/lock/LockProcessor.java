package com.caldazo.persist.lock;

import com.caldazo.transaction.common.Recoverable;
import com.caldazo.transaction.common.ResourceException;

/**
 * Describes an interface meant to perform operations on 2 phase commit transaction resources.
 * It is typically used to perform consecutive action on a collection of objects.
 */
public interface LockProcessor {

	/**
	 * Process the specified resource.
	 * @param resource The resource to process.
	 */
	public void process(Recoverable resource) throws ResourceException;

}
