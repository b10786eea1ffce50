/*
 * Holds the server and lock factory that concrete session factories hand to each session they
 * build. Either one being null is rejected with a logged error and a SessionException. Subclasses
 * supply getSession and read the protected fields directly.
 */
package com.caldazo.persist.session;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.lock.LockFactory;
import com.caldazo.persist.server.Server;

public abstract class AbstractSessionFactory implements SessionFactory {
    protected Server server = null;
    protected LockFactory factory = null;
    protected CTLogger category = null;

    /**
     * The logger is named after the runtime subclass, not this abstract class.
     */
    public AbstractSessionFactory() {
        this.category = LoggingManager.getLogger(getClass());
    }

    public AbstractSessionFactory(LockFactory factory, Server server)
        throws SessionException {
        // Runs first so that the logger exists before either setter can log a null argument.
        this();
        this.setServer(server);
        this.setLockFactory(factory);
    }

    public LockFactory getLockFactory() {
        return factory;
    }

    public void setLockFactory(LockFactory factory) throws SessionException {
        if (factory == null) {
            this.category.error(97);
            throw new SessionException("The lock factory is null.");
        }

        this.factory = factory;
    }

    public Server getServer() {
        return this.server;
    }

    public void setServer(Server server) throws SessionException {
        if (server == null) {
            this.category.error(98);
            throw new SessionException("The server is null.");
        }

        this.server = server;
    }
}
