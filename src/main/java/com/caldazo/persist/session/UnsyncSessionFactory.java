/*
 * Builds a new UnsyncSession on each getSession call from the shared lock factory and server; the
 * sessions add no locking of their own.
 */
package com.caldazo.persist.session;

import com.caldazo.persist.lock.LockFactory;
import com.caldazo.persist.server.Server;

public class UnsyncSessionFactory extends AbstractSessionFactory {
    public UnsyncSessionFactory(LockFactory factory, Server server)
        throws SessionException {
        super(factory, server);
    }

    public Session getSession() throws SessionException {
        return new UnsyncSession(this.factory, this.server);
    }
}
