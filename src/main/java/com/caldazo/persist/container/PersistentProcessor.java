package com.caldazo.persist.container;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.spi.Persistent;

/**
 * This interface is to provide a customisable process to handle all persistents
 * got from a query.
 */
public interface PersistentProcessor {

   /**
    * Processes every persistent object got from a query.
    */
   public void process(Persistent persistent) throws PersistenceException;
}
