/*
 * A persistence failure raised by session construction and factory setters, either from a message
 * or by wrapping another exception.
 */
package com.caldazo.persist.session;

import com.caldazo.persist.PersistenceException;

public class SessionException extends PersistenceException {
    public SessionException() {
        super();
    }

    public SessionException(String reason) {
        super(reason);
    }

    public SessionException(Exception exception) {
        super(exception);
    }
}
