/*
 * Builds persistent objects of one configured class from content, either restoring existing data
 * or creating a new object under a lock. initialise must run first: it copies the class, persisted
 * flag and business key generator from the descriptor, and looks up a key generator factory by id
 * in the global registry. restore and instantiate each create an instance by reflection, derive
 * the business key from the content, load the content, then stamp the business key, name and
 * persisted flag on the result.
 */
package com.caldazo.persist;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.lock.Lock;
import com.caldazo.persist.lock.LockNotGrantedException;
import com.caldazo.persist.spi.BusinessKeyGenerator;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.persist.spi.PersistentFactory;
import com.caldazo.persist.uid.KeyGenerator;
import com.caldazo.persist.uid.KeyGeneratorFactory;
import com.caldazo.persist.uid.KeyGeneratorFactoryRegistry;
import com.caldazo.persist.util.Content;

public class GenericPersistentFactory implements PersistentFactory {

  protected KeyGenerator generator = null;
  protected Class persistent = null;
  protected CTLogger category = null;
  protected boolean persisted = true;
  protected BusinessKeyGenerator businessKey = null;

  public GenericPersistentFactory() {
    this.category = LoggingManager.getLogger(getClass());
  }

  public void initialise(PersistentDescriptor descriptor) throws PersistenceException {
    if(descriptor == null) {
      this.category.error(6);
      throw new PersistenceException("The persistent descriptor is null.");
    }

    // Each setter rejects null with a PersistenceException, so a failure partway leaves the
    // earlier fields already set.
    setPersistentClass(descriptor.getPersistentClass());
    this.persisted = descriptor.isPersisted();
    setBusinessKeyGenerator(descriptor.getBusinessKeyGenerator());
    findKeyGeneratorFactory(descriptor.getKeyGeneratorFactoryID());
  }

  protected void findKeyGeneratorFactory(String id) throws PersistenceException {
    KeyGeneratorFactoryRegistry registry = KeyGeneratorFactoryRegistry.getKeyGeneratorFactoryRegistry();

    // An unknown id gives a null factory; the id is passed to the logger, and the text it returns
    // becomes the exception message.
    KeyGeneratorFactory factory = registry.lookup(id);
    if(factory == null) {
      Object args[] = {id};
      throw new PersistenceException(this.category.error(7, args));
    }

    setKeyGenerator(factory.getKeyGenerator());
  }

  protected void setPersistentClass(Class persistent) throws PersistenceException {
    if(persistent == null) {
      this.category.error(8);
      throw new PersistenceException("The persistent class is null.");
    }

    this.persistent = persistent;
  }

  protected void setKeyGenerator(KeyGenerator generator) throws PersistenceException {
    if(generator == null) {
      this.category.error(9);
      throw new PersistenceException("The key generator is null.");
    }

    this.generator = generator;
  }

  public void setBusinessKeyGenerator(BusinessKeyGenerator businessKey) throws PersistenceException {
    if(businessKey == null) {
      this.category.error(19);
      throw new PersistenceException("The business key is null.");
    }

    this.businessKey = businessKey;
  }

  public Persistent restore(String name, Content data) throws PersistenceException {
    Persistent result = getNewPersistent();
    Object bkUID = this.businessKey.generate(data);

    result.restore(data);
    result.setBKUID(bkUID);
    result.setName(name);
    result.setPersisted(this.persisted);

    return result;
  }

  public Persistent instantiate(String name, Lock lock, Content data)
      throws PersistenceException, LockNotGrantedException {

    if(data == null) {
      this.category.error(11);
      throw new PersistenceException("The persistent data is null.");
    }


    Persistent result = getNewPersistent();

    // The new primary key is written into the caller's content before the business key is derived,
    // so a generator that reads PKUID, as PKUIDBusinessKeyGenerator does, sees it; the passed
    // content is changed by this call.
    data.put(PersistentConstants.PKUID, this.generator.generateKey());
    Object bkUID = this.businessKey.generate(data);

    result.initialise(lock, data);
    result.setBKUID(bkUID);
    result.setName(name);
    result.setPersisted(this.persisted);

    return result;
  }

  protected Persistent getNewPersistent() throws PersistenceException {
    try {
      // Needs an accessible no-argument constructor; any failure, including a class that is not a
      // Persistent, is logged with the class name and cause message and rethrown as
      // PersistenceException.
      return (Persistent)this.persistent.newInstance();
    } catch(Exception exception) {
      Object args[] = {this.persistent.getName(), exception.getMessage()};
      throw new PersistenceException(this.category.error(10, args));
    }
  }
}
