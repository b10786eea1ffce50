/*
 * Registry that maps persistent names to PersistentDescriptors in a HashMap. Every read and write
 * locks on the map object, so concurrent register, lookup and unregister calls run one at a time.
 */
package com.caldazo.persist.metadata;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.spi.PersistentDescriptor;

import java.util.HashMap;

public class
    MetaDataManager implements MetaDataRegistry {

  // List of the registered PersistentDescriptors keyed by the persistent name.
  protected HashMap
      registry = null;

  /*
   * Used for logging purposes.
   */
  protected CTLogger
      category = null;

  public MetaDataManager() {

    this.category = LoggingManager.getLogger(this.getClass());

    this.registry = new HashMap
        ();
  }

  public void register(final PersistentDescriptor descriptor) throws
      PersistenceException {

    if (descriptor == null) {
      this.category.error(50);
      throw new PersistenceException("The persistent descriptor is null.");
    }

    // The name is read once here and used as the key, so later changing the descriptor's name does
    // not move its entry.
    final String persistentName = descriptor.getPersistentName();

    if (persistentName == null) {
      this.category.error(51);
      throw new PersistenceException("The persistent name is null.");
    }

    synchronized (this.registry) {
      // put replaces any descriptor already registered under the same name, and the replaced one
      // is not returned.
      this.registry.put(persistentName, descriptor);
    }
  }

  public PersistentDescriptor lookupMetaData(final String persistentName) {

    PersistentDescriptor metadata = null;

    synchronized (this.registry) {
      // Returns null for an unknown name. Because register rejects null names, a null argument
      // also gives null.
      metadata = (PersistentDescriptor) this.registry.get(persistentName);
    }

    return metadata;
  }

  public PersistentDescriptor unregister(final String persistentName) throws
      PersistenceException {

    if (persistentName == null) {
      this.category.error(52);
      throw new PersistenceException("The persistent name is null.");
    }

    PersistentDescriptor removedDescriptor = null;

    synchronized (this.registry) {
      removedDescriptor = (PersistentDescriptor) this.registry.remove(persistentName);
    }

    return removedDescriptor;
  }
}
