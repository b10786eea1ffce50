/*
 * Declares what a holder of persistents of one type offers on top of PersistentFactory. It is set
 * up from a descriptor, then adds, removes and finds persistents by primary or business key,
 * restores or reloads them from stored content, and instantiates new ones under a lock. In the
 * caching implementation shown, persistents are kept in maps keyed by business key and primary
 * key. In the content implementation, nothing is stored; instantiate only assigns a primary key to
 * the content.
 */
package com.caldazo.persist.container;

import com.caldazo.persist.DuplicateInstanceException;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.lock.Lock;
import com.caldazo.persist.lock.LockNotGrantedException;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.persist.spi.PersistentFactory;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.Contents;

import java.util.List;

/**
 * This interface manages the persistents but it does not know these persistents
 * intimately. It normally uses a hash map to store the persistents.
 */
public interface Container extends PersistentFactory {

   /**
    * The shown implementations take their name and generators from the descriptor, so this must be
    * called before the other methods.
    */
   public void initialise(PersistentDescriptor cfd) throws PersistenceException;

   public String getName();

   public int size();

   public void clear();

   public void add(Persistent persistent) throws PersistenceException, DuplicateInstanceException;

   public void remove(Persistent persistent) throws PersistenceException;

   public Persistent remove(String pkUID) throws PersistenceException;

   public List find(String aName, Contents contents) throws PersistenceException;

   public Persistent findByPK(Content content) throws PersistenceException;

   /**
    * Both shown implementations treat this argument as a business key and look up the matching
    * primary key.
    */
   public Persistent findByPK(Object bkUID) throws PersistenceException;

   public void reload(String aName, Contents contents) throws PersistenceException;

   /**
    * The caching implementation returns the held instance when the content's primary key is
    * already known; otherwise it builds a new one through its factory and stores it.
    */
   public Persistent restore(String aName, Content content) throws PersistenceException;

   public Persistent instantiate(String aName, Lock lock, Content content)
      throws PersistenceException, LockNotGrantedException;

}
