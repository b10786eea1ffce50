package com.caldazo.persist.metadata;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.spi.PersistentDescriptor;

/**
 * Maps persistent names to their descriptors. A name holds at most one descriptor, and lookups of
 * unknown names return null.
 */
public interface MetaDataRegistry {

  // Register a PersistentDescriptor with the registry
  public void
      register(PersistentDescriptor metadata) throws
      PersistenceException;

  // Lookup the PersistentDescriptor for a given persistent
  public PersistentDescriptor
      lookupMetaData(String persistentName);

  // Unregister the PersistentDescriptor for a given persistent from the registry
  public PersistentDescriptor
      unregister(String persistentName) throws
      PersistenceException;
}
