package com.caldazo.persist.container;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.spi.Persistent;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a default implementation of a persistent processor. It collects
 * all persistents got from a query.
 */
public class PersistentFinder implements PersistentProcessor {
   // the obtained persistent objects
   protected ArrayList found = null;

   public PersistentFinder() {
      found = new ArrayList();
   }

   /**
    * Swaps in a new list instead of clearing the old one, so a list returned earlier keeps its
    * contents.
    */
   public void reset() {
      found = new ArrayList();
   }

   /**
    * Returns the live list, which later process calls keep appending to until reset.
    */
   public List getPersistents() {
      return found;
   }

   /**
    * Processes every persistent object got from a query.
    */
   public void process(Persistent persistent) throws PersistenceException {
      found.add(persistent);
   }
}
