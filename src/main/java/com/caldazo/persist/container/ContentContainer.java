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
import com.caldazo.persist.uid.KeyGenerator;
import com.caldazo.persist.uid.KeyGeneratorFactory;
import com.caldazo.persist.uid.KeyGeneratorFactoryRegistry;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.Contents;

import java.util.List;

/**
 * Contrary to the other containers this one doesn't store any data but assigns
 * PersistentUIDs to (raw) contents.
 */
public class ContentContainer implements Container {
   // the persistent type
   protected String name = null;

   // the business key generator
   protected BusinessKeyGenerator bkGenerator = null;

   // the low level key generator
   protected KeyGenerator generator = null;
   
   // the category used to log messages
   protected CTLogger category = null;

   /** Creates new ContentContainer */
   public ContentContainer() {
      // initialise must run before instantiate, since instantiate uses the key generator set
      // there.
      category = LoggingManager.getLogger(this.getClass());
   }

   /**
    * Initialises the content container. Only the container name, a
    * BusinessKeyGenerator and the KeyGeneratorFactoryID are needed.
    * 
    * @param cfd
    *           The persistence descriptor.
    * @exception PersistenceException
    *               Thrown if errors occur during the operation.
    */
   public final void initialise(PersistentDescriptor cfd) throws PersistenceException {
      if (cfd == null) {
         category.error(25);
         throw new PersistenceException("The persistence descriptor is null.");
      }

      // Checks run in order: name, business key generator, then key generator factory. The first
      // failure throws and leaves the later fields unset.
      setName(cfd.getContainerName());
      setBusinessKeyGenerator(cfd.getBusinessKeyGenerator());
      findKeyGeneratorFactory(cfd.getKeyGeneratorFactoryID());      
      if (category.isDebug4On()) {
         category.debug4(new StringBuffer().append("Created a Content container for ")
                                           .append(name).toString());
      }
   }

   public final String getName() {
      return name;
   }

   /**
    * Always 0, because this container holds nothing.
    */
   public final int size() {
      return 0;
   }

   /**
    * There is nothing to clear, so the call is only logged.
    */
   public final void clear() {
      if (category.isDebug4On()) {
         category.debug4(new StringBuffer().append("Clearing the Content container: ignored ")
                                           .append(name).toString());
      }
   }

   /**
    * Used to create a persistent.
    * 
    * @param aName
    *           the name of the persistent.
    * @param lock
    *           the lock on the persistent.
    * @param content
    *           The content of the persistent.
    * @return Null value is returned always, never use, it's for declaration
    *         only.
    * @exception PersistenceException
    *               Thrown if errors occur during the operation.
    * @exception LockNotGrantedException
    *               NOT used for Content container.
    */
   public final Persistent instantiate(String aName, Lock lock, Content content)
      throws PersistenceException, LockNotGrantedException
   {
      // Always validate the lock and content
      if (lock == null || content == null || aName == null) {
         // A missing argument returns null without generating a key, which is the same value
         // returned on success.
         return null;
      }
        
      // No lookup by business key is done, so instantiating the same content twice yields two
      // different PKUIDs.
      Object pkUID = generator.generateKey();
      // The key is stored before lock.add, so the content handed to the lock already carries its
      // PKUID.
      content.put("PKUID", pkUID);
      lock.add(aName, content);
      if (category.isDebug4On()) {
         category.debug4(new StringBuffer().append("Content:")
                                           .append(pkUID)
                                           .append(" successfully stored for persistent ")
                                           .append(aName).toString());
      }

      // Note: no persistent created
      return null;
   }

   /**
    * Both add and remove(Persistent) throw unchecked exceptions, not PersistenceException, because
    * no persistent is ever held here.
    */
   public final void add(Persistent persistent)
      throws PersistenceException, DuplicateInstanceException 
   {
      throw new RuntimeException("add(Persistent) not supported for Content container");
   }

   public final void remove(Persistent persistent) throws PersistenceException {
      throw new RuntimeException("remove(Persistent) not supported for Content container");
   }

   /**
    * Every lookup returns null, and reload does nothing, since nothing is stored.
    */
   public final Persistent remove(String pkUID) throws PersistenceException {
      return null;
   }

   public final List find(String aName, Contents contents) 
      throws PersistenceException 
   {
      return null;
   }

   public final Persistent findByPK(Content content) throws PersistenceException {
      return null;
   }

   public final Persistent findByPK(Object bkUID) throws PersistenceException {
      return null;
   }

   public final void reload(String aName, Contents contents) throws PersistenceException {
   }

   public final Persistent restore(String aName, Content content) throws PersistenceException {
      return null;
   }

   /**
    * An unknown id throws, and so does a factory that returns no generator. Either way, generator
    * is never left null after a successful initialise.
    */
   private final void findKeyGeneratorFactory(String id) throws PersistenceException {
      KeyGeneratorFactoryRegistry registry = KeyGeneratorFactoryRegistry.getKeyGeneratorFactoryRegistry();
      KeyGeneratorFactory factory = registry.lookup(id);
      if (factory == null) {
         Object[] args = new Object[] { id };
         throw new PersistenceException(category.error(7, args));
      }

      generator = factory.getKeyGenerator();
      if (generator == null) {
         category.error(9);
         throw new PersistenceException("The key generator is null.");
      }
   }

   private final void setBusinessKeyGenerator(BusinessKeyGenerator theBkGenerator)
      throws PersistenceException 
   {
      if (theBkGenerator == null) {
         category.error(29);
         throw new PersistenceException("The business key generator is null.");
      }

      bkGenerator = theBkGenerator;
   }

   /**
    * Rejects both null and empty names, the same rule PersistentContainer.setName applies.
    */
   private final void setName(String name) throws PersistenceException {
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
}
