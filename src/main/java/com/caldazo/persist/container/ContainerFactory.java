package com.caldazo.persist.container;

import com.caldazo.persist.PersistenceException;

/**
 * This interface describes a factory to create containers on the fly.
 */
public interface ContainerFactory {

   /**
    * Both factories here return a new container on each call, and it needs initialise before use.
    */
   public Container getContainer() throws PersistenceException;
}
