package com.caldazo.persist.container;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class stores all the containers via a hash map. The object information
 * location of a persistent is used to find the container of this persistent
 * dynamically.
 */
public class Containers {
   
   // the mapping from the persistence location to the container
   protected HashMap containers = null;

   // the category used to log messages
   protected CTLogger category = null;
   
   /** Creates new Containers */
   public Containers() {
      category = LoggingManager.getLogger(this.getClass());
      containers = new HashMap(); 
   }
   
   public int size() {
      return containers.size();
   }
   
   /**
    * Each container is cleared before the map is emptied, so the persistents they cache are
    * dropped too, not only this index.
    */
   public void clear() {
      Iterator iter = containers.values().iterator();
      Container container = null;
      while (iter.hasNext()){
         container = (Container) iter.next();
         container.clear();
      }
      containers.clear();
   }
   
   /**
    * Iterates over container names, not containers. Removing through the iterator removes that
    * entry from the map.
    */
   public Iterator iterator(){
      return containers.keySet().iterator();      
   }

   /**
    * Names must be unique: a second container with the same name is rejected rather than replacing
    * the first. A null container or a null name also throws.
    */
   public void add(Container container) throws PersistenceException {
      if (container == null) {
         category.error(21);
         throw new PersistenceException ("The container is null.");
      }
      
      String containerName = container.getName();
      if (containerName == null){
         category.error(43);
         throw new PersistenceException ("The container name is null.");
      }
      
      if (containers.containsKey(containerName)) {
         Object[] args = new Object[] { containerName };
         throw new PersistenceException(category.error(22, args));
      }
      
      containers.put (containerName, container);
   }

   /**
    * A null name throws instead of being passed to the map. An unknown name returns null.
    */
   public Container remove(String containerName) throws PersistenceException {
      if (containerName == null){
         category.error(23);
         throw new PersistenceException ("The container name is null.");
      }
      
      return (Container) containers.remove(containerName);
   }
   
   /**
    * Returns null for a name that was never added.
    */
   public Container lookup(String containerName) throws PersistenceException {
      if (containerName == null){
         category.error(24);
         throw new PersistenceException ("The container name is null.");
      }
      
      return (Container) containers.get(containerName);
   }
}
