/*
 * Builds a new SyncSession on each getSession call, passing the shared lock factory and server so
 * that each session asks them for its peer and lock.
 */
package com.caldazo.persist.session;

import com.caldazo.persist.lock.LockFactory;
import com.caldazo.persist.server.Server;

public class SyncSessionFactory extends AbstractSessionFactory {
    public SyncSessionFactory(LockFactory factory, Server server)
        throws SessionException {
        super(factory, server);
    }

    public Session getSession() throws SessionException {
        return new SyncSession(this.factory, this.server);
    }
}
