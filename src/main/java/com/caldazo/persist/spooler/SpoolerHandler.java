/*
 * Collects one object's field values into an argument array by reflection and hands it to a shared
 * Spooler, under that Spooler's lock, with a fixed context index. When hasPKUID is positive, slot
 * 0 carries the primary key, generated by the KeyGenerator if the object has none and written back
 * onto it; field values then start at index hasPKUID. A null in a mandatory field ends the call
 * quietly with only a debug trace, while reflection or key generation failures are logged and
 * rethrown as RuntimeException. persist reads the key through BeanPersistentContent, persistDirect
 * through the supplied getter and setter.
 */
package com.caldazo.persist.spooler;

import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.uid.KeyGenerator;
import com.caldazo.persist.util.BeanPersistentContent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
* Provides an accessor to Spooler entry point for a given Bean class.
*/
public final class SpoolerHandler {

   private final int persistenceIndex;
   private final String name;
   private final CTLogger trace;
   private final Spooler persistence;
   
   /**
    * Must be at least hasPKUID plus the number of methods, or filling args throws
    * ArrayIndexOutOfBoundsException.
    */
   private final int dataSize;
   private final Method[] methods;
   private final Method getPKUID, setPKUID;

   /**
    * Parallel to methods and fieldNames: entry i says whether the value returned by methods[i]
    * must not be null.
    */
   private final boolean[] mandatory;
   private final String[] fieldNames;
   private final KeyGenerator keyGenerator;

   /**
    * Acts as a flag when positive and as the offset where field values begin in args; with 1, slot
    * 0 holds the key.
    */
   final int hasPKUID;

   SpoolerHandler(Spooler persistence, int index, String name, int dataSize,
                  Method[] methods, Method getPKUID, Method setPKUID, boolean[] mandatory,
                  String[] fieldNames, KeyGenerator keyGen, int hasPKUID, CTLogger trace) {
      this.persistence = persistence;
      this.persistenceIndex = index;
      this.name = name;
      this.dataSize = dataSize;
      this.methods = methods;
      this.getPKUID = getPKUID;
      this.setPKUID = setPKUID;
      this.mandatory = mandatory;
      this.fieldNames = fieldNames;
      this.keyGenerator = keyGen;
      this.hasPKUID =hasPKUID;
      this.trace = trace;
   }

   /**
   * Persist the content of a Bean.
   */
   public void persist(BeanPersistentContent content) {
      // Example: with hasPKUID 1 and three getters, dataSize 4 gives args[0] the key and args[1]
      // to args[3] the getter results.
      Object[] args = new Object[dataSize];
      if (hasPKUID>0) {
         args[0] = content.getPKUID();
         if (args[0] == null) {
            try {
               args[0] = keyGenerator.generateKey();
            } catch(PersistenceException ex) {
               trace.error(ex);
               throw new RuntimeException("PKUID generation failed for " + name
                                                   + ": " + ex.getMessage());
            }
            // Stores the generated key back so the content and the persisted values carry the same
            // key.
            content.setPKUID(args[0]);
         }
      }
      for (int i = 0; i < methods.length; i++) {
         try {
            // Getters are called with no arguments; a null argument array means an empty argument
            // list to Method.invoke.
            args[i + hasPKUID] = methods[i].invoke(content, null);
            if ((args[i + hasPKUID] == null) && mandatory[i]) {
               if (trace.isDebug1On()) {
                  trace.debug1("Mandatory field " + name + "." + fieldNames[i] + " is null " + content.toString());
               }
               // Returns without persisting and without an exception; a key generated above stays
               // set on the content.
               return;
            }
         } catch (IllegalAccessException ex) {
            trace.error(ex);
            throw new RuntimeException("Can't access " + name + "."
                                       + fieldNames[i]
                                       + ": " + ex.getMessage());
         } catch (InvocationTargetException ex) {
            trace.error(ex);
            throw new RuntimeException("Can't access " + name + "."
                                       + fieldNames[i]
                                       + ": " + ex.getMessage());
         }
      }
      // Calls from handlers sharing this Spooler are serialised on it, so persistPrepared handles
      // one argument array at a time.
      synchronized (persistence) {
         persistence.persistPrepared(persistenceIndex, args);
      }
   }

   /**
   * Persist the content of an arbitrary object.
   */
   public void persistDirect(Object content) {
      Object[] args = new Object[dataSize];
      if (hasPKUID>0) {
         try {
            // The getter is invoked reflectively on the arbitrary object, so its declaring class
            // must match the object passed in.
            args[0] = getPKUID.invoke(content, null);
         } catch (IllegalAccessException ex) {
            trace.error(ex);
            throw new RuntimeException("Can't access " + name + ".getPKUID: " + ex.getMessage());
         } catch (InvocationTargetException ex) {
            trace.error(ex);
            throw new RuntimeException("Can't access " + name + ".getPKUID: " + ex.getMessage());
         }
         if (args[0] == null) {
            // Without a setter a generated key could not be stored on the object, so this case
            // fails before any key is generated.
            if (setPKUID == null) {
               throw new RuntimeException("PKUID is not set and no setPKUID method provided for " + name);
            }
            try {
               args[0] = keyGenerator.generateKey();
            } catch(PersistenceException ex) {
               trace.error(ex);
               throw new RuntimeException("PKUID generation failed for " + name + ": " + ex.getMessage());
            }
            try {
               // The setter receives the generated key as its only argument.
               setPKUID.invoke(content, args[0]);
            } catch (IllegalAccessException ex) {
               trace.error(ex);
               throw new RuntimeException("Can't access " + name + ".setPKUID: " + ex.getMessage());
            } catch (InvocationTargetException ex) {
               trace.error(ex);
               throw new RuntimeException("Can't access " + name + ".setPKUID: " + ex.getMessage());
            }
         }
      }

      for (int i = 0; i < methods.length; i++) {
         try {
            args[i + hasPKUID] = methods[i].invoke(content, null);
            if ((args[i + hasPKUID] == null) && mandatory[i]) {
               if (trace.isDebug1On()) {
                  trace.debug1("Mandatory field " + name + "." + fieldNames[i] + " is null " + content.toString());
               }
               // As in persist, a null mandatory field skips persisting silently, after the key
               // may already have been set on the object.
               return;
            }
         } catch (IllegalAccessException ex) {
            trace.error(ex);
            throw new RuntimeException("Can't access " + name + "."
                                       + fieldNames[i]
                                       + ": " + ex.getMessage());
         } catch (InvocationTargetException ex) {
            trace.error(ex);
            throw new RuntimeException("Can't access " + name + "."
                                       + fieldNames[i]
                                       + ": " + ex.getMessage());
         }
      }
      synchronized (persistence) {
         persistence.persistPrepared(persistenceIndex, args);
      }
   }

}
