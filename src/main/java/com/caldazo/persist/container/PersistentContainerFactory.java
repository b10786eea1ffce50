package com.caldazo.persist.container;

import com.caldazo.persist.PersistenceException;

/**
 * This class instantiates a persistent container object when it is needed. 
 */
public class PersistentContainerFactory implements ContainerFactory {

   public PersistentContainerFactory() {
   }

   /**
    * Returns a new, uninitialised PersistentContainer on every call, with its own maps.
    */
   public Container getContainer() throws PersistenceException {
      return new PersistentContainer();
   }
}
