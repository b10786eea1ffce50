/*
 * Implements Session without synchronization by routing each call through collaborators fetched at
 * construction. The server resolves a type name to its container, which finds, restores and
 * instantiates Persistent objects. The peer reads and writes rows as Content. A Lock from the
 * factory is handed to every create, modify and delete, and save, abort and release act on it.
 * Primary-key lookups fall back from container to lock to peer, and rows read from the database
 * are restored through the container.
 */
package com.caldazo.persist.session;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.ObjectNotFoundException;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.container.Container;
import com.caldazo.persist.filter.FilterExpression;
import com.caldazo.persist.lock.Lock;
import com.caldazo.persist.lock.LockException;
import com.caldazo.persist.lock.LockFactory;
import com.caldazo.persist.lock.LockNotGrantedException;
import com.caldazo.persist.metadata.MetaDataRegistry;
import com.caldazo.persist.peer.BatchablePeer;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.server.Server;
import com.caldazo.persist.spi.BusinessKeyGenerator;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.Contents;
import com.caldazo.transaction.common.TransactionException;

import java.util.Collection;

public class UnsyncSession implements Runnable, Session {
    protected PersistentPeer peer = null;
    protected Lock lock = null;
    protected Server server = null;
    protected MetaDataRegistry registry = null;
    protected CTLogger category = null;

    public UnsyncSession(LockFactory factory, Server server)
        throws SessionException {
        // Created first because setServer and every later failure log through it.
        this.category = LoggingManager.getLogger(getClass());
        this.setServer(server);
        // Needs this.server, so setServer must run first; a null registry returned by the server
        // raises a SessionException.
        this.setMetaDataRegistry(this.server.getMetaDataRegistry());
        if (factory == null) {
            this.category.error(99);
            throw new SessionException("The lock factory is null.");
        }

        // Failures from the server or the lock factory are logged and rethrown wrapped in a
        // SessionException, the only checked exception the constructor declares.
        try {
            // The peer must exist before the lock, because the lock factory builds the lock for
            // this peer.
            this.peer = server.getPersistentPeer();
        } catch (PersistenceException exception) {
            this.category.error(106, exception);
            throw new SessionException(exception);
        }

        try {
            this.lock = factory.getLock(this.peer);
        } catch (LockException exception) {
            this.category.error(107, exception);
            throw new SessionException(exception);
        }
    }

    public void setMetaDataRegistry(MetaDataRegistry registry)
        throws SessionException {
        if (registry == null) {
            this.category.error(101);
            throw new SessionException("The metadata registry is null.");
        }

        this.registry = registry;
    }

    public void setServer(Server server) throws SessionException {
        if (server == null) {
            this.category.error(100);
            throw new SessionException("The server is null.");
        }

        this.server = server;
    }

    public Persistent create(String persistent, Content creation)
        throws PersistenceException, LockNotGrantedException {
        // The container builds the instance and receives this session's lock together with the
        // initial content.
        Container container = this.lookup(persistent);
        return container.instantiate(persistent, this.lock, creation);
    }

    public void delete(String persistent, Object persistentPKUID)
        throws PersistenceException, LockNotGrantedException,
            ObjectNotFoundException {
        // Uses the full lookup including the database, then deletes through the lock. A miss
        // throws ObjectNotFoundException built from the logged error that carries the type name
        // and key.
        Persistent instance = this.findByPK(persistent, persistentPKUID);
        if (instance == null) {
            Object[] array = new Object[] { persistent, persistentPKUID };
            throw new ObjectNotFoundException(this.category.error(102, array));
        }

        instance.delete(this.lock);
    }

    public void delete(String persistent, Content content)
        throws PersistenceException, LockNotGrantedException,
            ObjectNotFoundException {
        // The first pass searches only the container and the lock. The database is consulted only
        // if that misses and the content has no PKUID.
        Persistent instance = this.findByPK(persistent, content, false);
        if (instance == null) {
            // With a known PKUID the instance is restored from the given content
            // instead of being read back from the database.
            if (content.getPKUID() != null) {
                Container container = this.lookup(persistent);

                instance = container.restore(persistent, content);
            } else {
                instance = this.findByPK(persistent, content, true);
            }
        }

        if (instance == null) {
            Object[] array = new Object[] { persistent, content.toString() };
            throw new ObjectNotFoundException(this.category.error(103, array));
        }

        instance.delete(this.lock);
    }

    public void delete(String persistent, FilterExpression filter)
        throws PersistenceException, LockNotGrantedException {
        // Filter deletes go straight to the peer, bypassing the container and the lock, so no
        // instance-level delete runs.
        this.peer.delete(persistent, filter);
    }

    public void modify(String persistent, Object persistentPKUID,
        Content modifications) throws PersistenceException,
        LockNotGrantedException, ObjectNotFoundException {
        Persistent instance = this.findByPK(persistent, persistentPKUID);
        if (instance == null) {
            Object[] array = new Object[] { persistent, persistentPKUID };
            throw new ObjectNotFoundException(this.category.error(104, array));
        }

        instance.modify(lock, modifications);
    }

    public void modify(String persistent, Content key, 
        Content modifications) throws PersistenceException,
        LockNotGrantedException, ObjectNotFoundException {
        // Goes through the public findByPK, so a subclass override such as SyncSession's applies
        // here.
        Persistent instance = this.findByPK(persistent, key);
        if (instance == null) {
            Object[] array = new Object[] { persistent, key.toString() };
            throw new ObjectNotFoundException(this.category.error(105, array));
        }

        instance.modify(this.lock, modifications);
    }

    public Collection find(String persistent) throws PersistenceException {
        // The peer is queried before the container is resolved, and the container turns the
        // returned rows into the instances of the result.
        Contents list = this.peer.find(persistent);
        Container container = this.lookup(persistent);
        return container.find(persistent, list);
    }

    public Collection find(String persistent, FilterExpression filter)
        throws PersistenceException {
        Contents list = this.peer.find(persistent, filter);
        Container container = this.lookup(persistent);
        return container.find(persistent, list);
    }

    public Persistent findByPK(String persistent, Content key)
        throws PersistenceException {
        return this.findByPK(persistent, key, true);
    }

    // Searches the container, then the lock, then (if allowed) the database.
    private Persistent findByPK(String persistent, Content key, 
        boolean useDatabase) throws PersistenceException {
        Container container = this.lookup(persistent);
        Persistent instance = container.findByPK(key);
        if (instance != null) {
            return instance;
        }

        // The lock is keyed by business key, so the key content is converted with the type's
        // generator before the lock is searched.
        PersistentDescriptor metadata = this.registry.lookupMetaData(persistent);

        BusinessKeyGenerator businessKey = metadata.getBusinessKeyGenerator();

        instance = this.lock.findByPK(persistent, businessKey.generate(key));
        if (instance != null) {
            return instance;
        }

        // With useDatabase false, a miss ends here with null, which lets delete(String, Content)
        // try restoring from the content first.
        if (useDatabase == false) {
            return null;
        }

        Content result = this.peer.findByPK(persistent, key);
        // A null or empty row counts as not found; otherwise the container restores an instance
        // from it. For example, a key with no matching row yields null, not an exception.
        if ((result != null) && !(result.isEmpty())) {
            return container.restore(persistent, result);
        }

        return null;
    }

    public Persistent findByPK(String persistent, Object persistentPKUID)
        throws PersistenceException {
        Container container = this.lookup(persistent);
        Persistent instance = container.findByPK(persistentPKUID);
        if (instance != null) {
            return instance;
        }

        // Unlike the content variant, the lock is searched with the PKUID as given, without
        // running the business key generator.
        instance = this.lock.findByPK(persistent, persistentPKUID);
        if (instance != null) {
            return instance;
        }

        PersistentDescriptor metadata = this.registry.lookupMetaData(persistent);

        BusinessKeyGenerator key = metadata.getBusinessKeyGenerator();

        // Only the database query goes through the generator: the peer receives the key that
        // reverse derives from the PKUID.
        Content result = this.peer.findByPK(persistent,
                key.reverse(persistentPKUID));

        if ((result != null) && !(result.isEmpty())) {
            return container.restore(persistent, result);
        }

        return null;
    }

    public void reload(String persistent, FilterExpression filter)
        throws PersistenceException {
        // The peer re-reads the rows and passes them to the container's reload; nothing is
        // returned to the caller.
        Contents list = this.peer.reload(persistent, filter);
        Container container = this.lookup(persistent);
        container.reload(persistent, list);
    }

    public void reload(String persistent) throws PersistenceException {
        Contents list = this.peer.reload(persistent);
        Container container = this.lookup(persistent);
        container.reload(persistent, list);
    }

    /**
     * save, abort and release are delegated to the lock; the session keeps no transaction state of
     * its own.
     */
    public void save() throws PersistenceException, TransactionException {
        this.lock.save();
    }

    public void abort() throws PersistenceException, TransactionException {
        this.lock.abort();
    }
    
    /**
     * Runnable is implemented with an empty body, so running a session on a thread does nothing.
     */
    public void run() {
    }

    public Lock getLock() {
        return this.lock;
    }

    public void release() {
        this.lock.release();
    }

    /**
     * Each type-name operation resolves its container here through the server.
     */
    protected Container lookup(String persistent)
        throws PersistenceException {
        return this.server.lookup(persistent);
    }
   
    public void saveBatch() throws PersistenceException,
	        TransactionException {
    	// Only a BatchablePeer is flushed. For any other peer the call does nothing, and it never
    	// calls save.
    	if( (peer != null) && (peer instanceof BatchablePeer) ) {
    	   ((BatchablePeer) peer).flushBatchPeer();
        }
    }
}
