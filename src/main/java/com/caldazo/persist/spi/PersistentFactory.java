/*
 * Declares a factory that is initialised with a PersistentDescriptor, then creates Persistent
 * objects by restoring them from Content or by instantiating them under a Lock from a key.
 */
package com.caldazo.persist.spi;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.lock.Lock;
import com.caldazo.persist.lock.LockNotGrantedException;
import com.caldazo.persist.util.Content;

/**
* Persistent Objects factory.
*/
public interface PersistentFactory {
   public void initialise(PersistentDescriptor info) throws PersistenceException;
   public Persistent restore(String name, Content content) throws PersistenceException;
   public Persistent instantiate(String name, Lock lock, Content key) throws PersistenceException, LockNotGrantedException;
}
