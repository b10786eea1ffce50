/*
 * Declares what a session offers on persistent objects, each addressed by a type-name string:
 * create, find, reload, modify and delete by primary-key object, key content or filter. It also
 * declares save, abort, saveBatch and release to end the work, and getLock to expose the session's
 * lock.
 */
package com.caldazo.persist.session;

import com.caldazo.persist.ObjectNotFoundException;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.filter.FilterExpression;
import com.caldazo.persist.lock.Lock;
import com.caldazo.persist.lock.LockNotGrantedException;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;
import com.caldazo.transaction.common.TransactionException;

import java.util.Collection;

public interface Session {
    void abort() throws PersistenceException, TransactionException;
    
    void save() throws PersistenceException, TransactionException;
    
    void saveBatch() throws PersistenceException, TransactionException;
    
    void release();
    
    Lock getLock();
    
    Persistent create(String persistent, Content creation)
        throws PersistenceException, LockNotGrantedException;
    
    void delete(String persistent, Object persistentPKUID)
        throws PersistenceException, LockNotGrantedException,
            ObjectNotFoundException;
    
    void delete(String persistent, Content content)
        throws PersistenceException, LockNotGrantedException,
            ObjectNotFoundException;
    
    /**
     * Declares neither LockNotGrantedException nor ObjectNotFoundException, unlike the
     * per-instance delete overloads.
     */
    void delete(String persistent, FilterExpression filter)
        throws PersistenceException;
    
    void modify(String persistent, Object persistentPKUID, Content modifications)
        throws PersistenceException, LockNotGrantedException,
            ObjectNotFoundException;
    
    void modify(String persistent, Content content, Content modifications)
        throws PersistenceException, LockNotGrantedException,
            ObjectNotFoundException;
    
    /**
     * Returns a raw Collection; in UnsyncSession its elements are built by the type's container
     * from the rows the peer returns.
     */
    Collection find(String persistent) throws PersistenceException;
    
    Collection find(String persistent, FilterExpression filter)
        throws PersistenceException;

    /**
     * In the implementations here, both key lookups return null when nothing matches instead of
     * throwing.
     */
    Persistent findByPK(String persistent, Content content)
        throws PersistenceException;
    
    Persistent findByPK(String persistent, Object persistentPKUID)
        throws PersistenceException;
    
    void reload(String persistent, FilterExpression filter)
        throws PersistenceException;
    
    void reload(String persistent) throws PersistenceException;
}
