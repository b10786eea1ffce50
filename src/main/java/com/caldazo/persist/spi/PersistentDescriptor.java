/*
 * Declares read-only meta-data for one persistent type: its class, name, container name and
 * location, persisted flag, key generator factory ID and business key generator, and the
 * container, persistent and content factories it uses.
 */
package com.caldazo.persist.spi;

import com.caldazo.persist.container.ContainerFactory;
import com.caldazo.persist.util.ContentFactory;

/**
* Contains the Persistent Object Meta-Data.
*/
public interface PersistentDescriptor {

   //persistent key
   public String getKeyGeneratorFactoryID();
   public BusinessKeyGenerator getBusinessKeyGenerator();

   public boolean isPersisted();
   public String getPersistentName();
   public Class getPersistentClass();
   public String getContainerName();
   public String getPersistLocation();

   public ContainerFactory getContainerFactory();
   public PersistentFactory getPersistentFactory();
   public ContentFactory getContentFactory();

}
