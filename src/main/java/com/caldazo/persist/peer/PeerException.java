/*
 * Subclass of PersistenceException for peer and pool failures; each constructor passes its
 * argument to the parent.
 */
package com.caldazo.persist.peer;

import com.caldazo.persist.PersistenceException;

public class PeerException extends PersistenceException {
	public PeerException() {
		super();
	}

	public PeerException(String msg) {
		super(msg);
	}

	public PeerException(Exception ex) {
		super(ex);
	}
}
