package com.caldazo.db.persist.peer;

import com.caldazo.db.persist.PersistenceException;

/**
 * An Exception thrown by the Peer package.
 * 
 * @see java.sql.Statement
 * 
 */
public class PeerException extends PersistenceException {
    public PeerException() {
        super();
    }

    public PeerException(String reason) {
        super(reason);
    }

    /**
     * The exception is passed to PersistenceException as is, whereas PropertyNotFoundException
     * keeps only its message.
     */
    public PeerException(Exception exception) {
        super(exception);
    }
}
