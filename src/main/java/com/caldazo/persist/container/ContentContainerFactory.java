package com.caldazo.persist.container;

import com.caldazo.persist.PersistenceException;

/**
 * Returns a new ContentContainer if required.
 */
public class ContentContainerFactory implements ContainerFactory {

   /** Creates new ContentContainerFactory */
   public ContentContainerFactory() {
   }

   /**
    * Returns a new, uninitialised ContentContainer on every call, and nothing is shared between
    * the instances.
    */
   public Container getContainer() throws PersistenceException {
      return new ContentContainer();
   }

}
