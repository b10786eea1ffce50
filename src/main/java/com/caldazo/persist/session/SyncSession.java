/*
 * Wraps each Session operation of UnsyncSession in a method synchronized on the session instance,
 * so threads sharing one session run these calls one at a time. Each override only forwards to the
 * superclass. getLock, run and the setters are inherited unchanged and are therefore not
 * synchronized.
 */
package com.caldazo.persist.session;

import com.caldazo.persist.ObjectNotFoundException;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.filter.FilterExpression;
import com.caldazo.persist.lock.LockFactory;
import com.caldazo.persist.lock.LockNotGrantedException;
import com.caldazo.persist.server.Server;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;
import com.caldazo.transaction.common.TransactionException;

import java.util.Collection;

public class SyncSession extends UnsyncSession {
    public SyncSession(LockFactory factory, Server server)
        throws SessionException {
        super(factory, server);
    }

    public synchronized Persistent create(String persistent,
        Content creation) throws PersistenceException,
        LockNotGrantedException {
        return super.create(persistent, creation);
    }

    /**
     * The inherited body calls this.findByPK, which dispatches to the synchronized override below.
     * Java monitors are reentrant, so the thread that already holds the monitor re-enters without
     * blocking.
     */
    public synchronized void delete(String persistent,
        Object persistentPKUID) throws PersistenceException,
        LockNotGrantedException, ObjectNotFoundException {
        super.delete(persistent, persistentPKUID);
    }

    /**
     * This overload reaches the private three-argument lookup in UnsyncSession, which cannot be
     * overridden, so it runs under the outer monitor only.
     */
    public synchronized void delete(String persistent,
        Content content) throws PersistenceException,
        LockNotGrantedException, ObjectNotFoundException {
        super.delete(persistent, content);
    }

    public synchronized void delete(String persistent,
        FilterExpression filter) throws PersistenceException,
        LockNotGrantedException {
        super.delete(persistent, filter);
    }

    public synchronized void modify(String name, Object persistentPKUID,
        Content modifications) throws PersistenceException,
        LockNotGrantedException, ObjectNotFoundException {
        super.modify(name, persistentPKUID, modifications);
    }

    /**
     * This takes the same reentrant path as delete by PKUID: the inherited body calls the
     * synchronized findByPK(String, Content).
     */
    public synchronized void modify(String name, Content key, 
        Content modifications) throws PersistenceException,
        LockNotGrantedException, ObjectNotFoundException {
        super.modify(name, key, modifications);
    }

    public synchronized Collection find(String persistent)
        throws PersistenceException {
        return super.find(persistent);
    }

    public synchronized Collection find(String persistent,
        FilterExpression filter) throws PersistenceException {
        return super.find(persistent, filter);
    }

    public synchronized Persistent findByPK(String persistent, Content key)
        throws PersistenceException {
        return super.findByPK(persistent, key);
    }

    public synchronized Persistent findByPK(String persistent,
        Object persistentPKUID) throws PersistenceException {
        return super.findByPK(persistent, persistentPKUID);
    }

    public synchronized void reload(String persistent,
        FilterExpression filter) throws PersistenceException {
        super.reload(persistent, filter);
    }

    public synchronized void reload(String persistent)
        throws PersistenceException {
        super.reload(persistent);
    }

    /**
     * save, abort and release act on the lock the session shares across threads, so holding the
     * monitor keeps them from interleaving with an operation in progress on another thread.
     */
    public synchronized void save() throws PersistenceException,
        TransactionException {
        super.save();
    }

    public synchronized void release() {
        super.release();
    }
    
    public synchronized void abort() throws PersistenceException, TransactionException {
    	super.abort();
    }

    /**
     * Serializes the flush of a batchable peer with every other synchronized operation.
     */
    public synchronized void saveBatch() throws PersistenceException,
        TransactionException {
        super.saveBatch();
    }
}
