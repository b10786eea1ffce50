package com.caldazo.persist.container;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.DuplicateInstanceException;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.lock.Lock;
import com.caldazo.persist.lock.LockNotGrantedException;
import com.caldazo.persist.spi.BusinessKeyGenerator;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.persist.spi.PersistentFactory;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.Contents;
import com.caldazo.persist.util.Persistents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is to manage persistents. It caches different persistents in its
 * various hash maps: mappedPKUID is used to map business key to persistent
 * object id and persistents is used to store all persistents fetched so far.
 */
public class PersistentContainer implements Container {
   // all persistents of this component, used to maintain identity
   protected Persistents persistents = null;

   // the persistent type managed by this controller
   protected String name = null;

   // the map between the business key and its PKUID
   protected HashMap mappedPKUID = null;

   // the persistent factory
   protected PersistentFactory factory = null;

   // the business key generator
   protected BusinessKeyGenerator generator = null;

   // the category used to log messages
   protected CTLogger category = null;
   
   /** Creates new PersistentContainer */
   public PersistentContainer() {
      // Only the maps are created here. The name, factory and generator come from initialise,
      // which must run before find, restore or instantiate.
      category = LoggingManager.getLogger(this.getClass());

      mappedPKUID = new HashMap();
      persistents = new Persistents();
   }

   /**
    * Initialises the container.
    *
    * @param cfd The persistence descriptor.
    * @exception PersistenceException Thrown if errors occur during the operation.
    */
   public void initialise(PersistentDescriptor cfd) throws PersistenceException {
      if (cfd == null) {
         category.error(25);
         throw new PersistenceException("The persistence descriptor is null.");
      }
     
      // Checks run in order: name, factory, business key generator. A null value throws and leaves
      // the later fields unset.
      setName(cfd.getContainerName());
      setPersistentFactory(cfd.getPersistentFactory());
      setBusinessKeyGenerator(cfd.getBusinessKeyGenerator());
      if (category.isDebug4On()) {
         category.debug4(new StringBuffer().append("Created a container for ")
                                           .append(name).toString());
      }
   }

   public void setPersistentFactory(PersistentFactory factory) throws PersistenceException {
      if (factory == null) {
         category.error(26);
         throw new PersistenceException("The persistent factory is null.");
      }
     
      this.factory = factory;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) throws PersistenceException {
      if (name == null) {
        category.error(27);
        throw new PersistenceException("The container name is null.");
      } 
      if (0 == name.length()) {
        category.error(28);
        throw new  PersistenceException("The container name is empty");
      }
      this.name = name;
   }

   public void setBusinessKeyGenerator(BusinessKeyGenerator generator) throws PersistenceException {
      if (generator == null) {
         category.error(29);
         throw new PersistenceException("The persistent key is null.");
      }

      this.generator = generator;
   }

   public int size() {
      // The persistents object is the single lock guarding both maps, so any access to mappedPKUID
      // must also hold it.
      synchronized (persistents) {
         return persistents.size();
      }
   }

   public void clear() {
      if (category.isDebug4On()) {
         category.debug4(new StringBuffer().append("Clearing the container ")
                                           .append(name).toString());
      }
      synchronized (persistents) {
         mappedPKUID.clear();
         persistents.clear();
      }
   }

   /**
    * Duplicates are detected by business key. Both maps are updated under one lock so they stay in
    * step.
    */
   public void add(Persistent persistent) 
      throws PersistenceException, DuplicateInstanceException 
   {
      if (persistent == null) {
         category.error(30);
         throw new PersistenceException("The persistent is null.");
      }

      synchronized (persistents) {
         Object bkUID = persistent.getBKUID();
         Object pkUID = mappedPKUID.get(bkUID);
         if (pkUID != null) {
            Object[] args = new Object[] {bkUID, name};
            throw new DuplicateInstanceException(category.error(31, args));
         }

         // A lookup goes business key to PKUID here, then PKUID to object in persistents.
         mappedPKUID.put(bkUID, persistent.getPKUID());
         persistents.add(persistent);
      }
   }

   public void remove(Persistent persistent) throws PersistenceException {
      if (persistent == null){
         category.error(32);
         throw new PersistenceException ("The persistent object is null.");
      }

      synchronized (persistents) {
         Object bkUID = persistent.getBKUID();
         // Both removals run even when the persistent is not held, and removing an absent key from
         // a HashMap does nothing.
         persistents.remove(persistent);
         mappedPKUID.remove(bkUID);
      }
   }

   public Persistent remove(String pkUID) throws PersistenceException {
      synchronized (persistents) {
         // The business key is read from the removed object so its index entry goes too. Returns
         // null when the PKUID is not held.
         Persistent persistent = persistents.remove(pkUID);
         if (persistent == null) {
            return persistent;
         }

         mappedPKUID.remove(persistent.getBKUID());
         return persistent;
      }
   }

   /**
    * Returns one entry per content, in input order, and an empty list for empty contents. A held
    * persistent is returned unchanged even if its content differs.
    */
   public List find(String aName, Contents contents) throws PersistenceException {
      if (contents == null) {
         category.error(33);
         throw new PersistenceException("The list of data is null.");
      }

      synchronized (persistents) {
         ArrayList result = new ArrayList();

         Persistent persistent = null;
         Content content = null;
         int length = contents.size();
         for (int i = 0; i < length; i++) {
            content = contents.get(i);
            persistent = persistents.lookup(content.getPKUID());
            if (persistent == null) {
               // load caches the restored object, so later lookups for this PKUID return this same
               // instance.
               persistent = factory.restore(aName, content);
               load(persistent);
            }

            result.add(persistent);
         }

         return result;
      }
   }

   /**
    * The business key is derived from the content. Only cached persistents are found, and nothing
    * is loaded here.
    */
   public Persistent findByPK(Content content) throws PersistenceException {
      synchronized (persistents) {
         Object bkUID = generator.generate(content);
         Object pkUID = mappedPKUID.get(bkUID);
         if (pkUID == null) {
            return null;
         }
         return persistents.lookup(pkUID);
      }
   }

   public Persistent findByPK(Object bkUID) throws PersistenceException {
      synchronized (persistents) {
        Object pkUID = mappedPKUID.get(bkUID);
        if (pkUID == null) {
           return null;
        }
        return persistents.lookup(pkUID);
     }
   }

   /**
    * Forces the reload of a list of persistents.
    */
   public void reload(String aName, Contents contents) throws PersistenceException {
      if (contents == null) {
         category.error(34);
         throw new PersistenceException("The list of data is null.");
      }

      synchronized (persistents) {
         Persistent persistent = null;
         Content content = null;
         int length = contents.size();
         for (int i = 0; i < length; i++) {
            content = contents.get(i);
            persistent = persistents.lookup(content.getPKUID());
            if (persistent == null) {
               persistent = factory.restore(aName, content);
               load(persistent);
            }
         }
      }
   }

   /**
    * The same identity rule as find, applied to a single content.
    */
   public Persistent restore(String aName, Content content) throws PersistenceException {
      if (content == null) {
         category.error(35);
         throw new PersistenceException("The persistent data is null.");
      }

      synchronized (persistents) {
         Persistent persistent = persistents.lookup(content.getPKUID());
         if (persistent == null) {
            persistent = factory.restore(aName, content);
            load(persistent);
         }
         if (category.isDebug4On()) {
            category.debug4(new StringBuffer().append("Restored ")
                                              .append(persistent).toString());
         }
         return persistent;
      }
   }

   /**
    * Used to create a lock aware persistent or return an existing persistent
    * from its content.
    *
    * @param aName The name of persistent.
    * @param lock The lock on the persistent.
    * @param content The content of the persistent.
    * @return Never null value is returned, instead exception is thrown if errors
    * occur during the operation.
    * @exception PersistenceException Thrown if errors occur during the operation.
    * @exception LockNotGrantedException Thrown if the PersistentKey value is already
    * locked by another session.
    */
   public Persistent instantiate(String aName, Lock lock, Content content)
      throws PersistenceException, LockNotGrantedException
   {
      // The business key is computed before the lock is taken.
      Object bkUID = generator.generate(content);
      synchronized (persistents) {
         Persistent persistent = null;
         Object pkUID = mappedPKUID.get(bkUID);
         if (pkUID != null) {
            // restore the persistent from lock and current PKUID
            persistent = persistents.lookup(pkUID);
            // A held persistent is reused and checked against the caller's lock instead of a
            // second instance being created.
            persistent.validate(lock);
            
            return persistent;
         }
      }
      
      // Note: there is no synchronized here
      Persistent persistent = factory.instantiate(aName, lock, content);
      // The new persistent is not put into either map here. It is linked to this container only
      // through setContainer.
      persistent.setContainer(this);

      if (category.isDebug4On()) {
         category.debug4(new StringBuffer().append("Instantiated ")
                                           .append(persistent).toString());
      }

      return persistent;
   }

   /**
    * Callers must hold the persistents lock, and every caller here does. There is no duplicate
    * check, so an existing business-key entry is overwritten.
    */
   protected void load(Persistent persistent) throws PersistenceException {
      Object bkUID = persistent.getBKUID();
      mappedPKUID.put(bkUID, persistent.getPKUID());
      persistent.setContainer(this);

      persistents.add(persistent);
   }
}
