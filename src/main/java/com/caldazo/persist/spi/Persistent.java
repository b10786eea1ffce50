/*
 * Declares the contract for persistent objects: restoring from Content, initialising, modifying,
 * validating and deleting under a Lock, tracking dirty and persisted flags, and holding a name,
 * primary and business keys and an owning Container. Operations taking a Lock may throw
 * LockNotGrantedException as well as PersistenceException.
 */
package com.caldazo.persist.spi;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.container.Container;
import com.caldazo.persist.lock.Lock;
import com.caldazo.persist.lock.LockNotGrantedException;
import com.caldazo.persist.util.Content;

/**
* Interface implemented by persistent Objects.
*/
public interface Persistent {

   public void restore(Content content) throws PersistenceException;
   public void initialise(Lock lock, Content data) throws LockNotGrantedException, PersistenceException;

   public boolean isDirty();
   public boolean isPersisted();
   public void setPersisted(boolean value);
   /**
    * getPKUID and getBKUID return Object, so the key types are left to each implementation.
    */
   public Object getPKUID();

   public void delete(Lock lock) throws LockNotGrantedException, PersistenceException;
   public void modify(Lock lock, Content modifications) throws LockNotGrantedException, PersistenceException;
   public String getName();
   public void setName(String name) throws PersistenceException;

   public void release();
   public void validate(Lock lock) throws LockNotGrantedException, PersistenceException;

   public Object getBKUID();
   public void setBKUID(Object uid) throws PersistenceException;

   public Container getContainer();
   public void setContainer(Container container) throws PersistenceException;

}
