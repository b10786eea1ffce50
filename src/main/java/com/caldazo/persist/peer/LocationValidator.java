/*
 * Declares a check on a persist location string that signals rejection by throwing
 * PersistenceException.
 */
package com.caldazo.persist.peer;

import com.caldazo.persist.PersistenceException;

public interface LocationValidator {

	public void validate(String location) throws PersistenceException;
}
