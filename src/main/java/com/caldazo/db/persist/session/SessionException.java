package com.caldazo.db.persist.session;

import com.caldazo.db.persist.PersistenceException;

/**
 * Thrown when a session cannot be made or used.
 */
public class SessionException extends PersistenceException {
    /**
     * Adds nothing to PersistenceException; only the type marks a failure of a session.
     */
    public SessionException(String reason) {
        super(reason);
    }

    public SessionException(Exception exception) {
        super(exception);
    }
}
