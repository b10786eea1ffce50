package com.caldazo.db.persist.uid;

import com.caldazo.db.jdbc.uid.KeyGenerator;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.log.manager.LoggingManager;

import java.util.Hashtable;

/**
 * This class manages a set of KeyGenerator instances.
 * If the PersistentClassDescriptor indicates shared key generation,
 * then this class will share a generator instance for all classes using
 * the same generator.
 * Alternatively, it can create one instance for every class managed.
 *
 * This class is not thread safe.
 */
public class KeyGeneratorRegistry
{

  /**
   * Generators specific to single classes
   */
  protected Hashtable generators = null;

  /**
   * Generators shared by class mapping
   */
  protected Hashtable shared = null;

  public KeyGeneratorRegistry ()
  {
    generators = new Hashtable ();
    shared     = new Hashtable ();
  }

  /**
   * Clear all cached generators
   */
  public void clear () {
    // Afterwards every lookup creates new instances. For HiLoKeyGenerator that means a fresh
    // block, and keys left in the old blocks are never issued.
    generators.clear ();
    shared.clear ();
  }

  /**
   * Lookup the KeyGenerator for a class based on its descriptor,
   * creating the generator if necessary.
   */
  public KeyGenerator
  lookupKeyGenerator (PersistentClassDescriptor classDescriptor)
  {
    // A null descriptor is rejected with IllegalArgumentException.
    if (null == classDescriptor) {
      throw new IllegalArgumentException (
          LoggingManager.getLogger (getClass ()).
          error (
              402));
    }

    KeyGenerator retval = null;

    // Shared generators are keyed by generator class name, so all classes naming that generator
    // get one instance. Otherwise the key is the persistent class name, and two classes naming the
    // same generator get separate instances.
    if (classDescriptor.isKeyGeneratorShared()) {
      // yes the key generator is shared across all class types

      String id = classDescriptor.getKeyGenerator ();
      retval = (KeyGenerator)(shared.get (id));
      if (retval == null) {
        retval = createKeyGenerator (id);
        shared.put (id, retval);
      }
    } else {
      // key generator is specific to the class

      String id = classDescriptor.getClassName ();
      retval = (KeyGenerator)(generators.get (id));
      if (retval == null) {
        retval =
          createKeyGenerator (
            classDescriptor.getKeyGenerator ());
        generators.put (id, retval);
      }
    }

    return retval;
  }

  private KeyGenerator
  createKeyGenerator (String className)
  {
    try {
      // Requires an accessible no-argument constructor. Constructor failures, such as the Error
      // thrown by HiLoKeyGenerator when its configuration cannot load, propagate unchecked.
      // Reflection failures are wrapped in Error.
      return (KeyGenerator)
          Class.forName (className).newInstance ();
    } catch (ClassNotFoundException e) {
      throw new Error (e);
    } catch (InstantiationException e) {
      throw new Error (e);
    } catch (IllegalAccessException e) {
      throw new Error (e);
    }
  }
}
