package com.caldazo.db.persist.uid;

/**
 * This registry hold well known key generation algorithms,
 * and provides a mapping from the algorithm key to a class
 * that will implement KeyGenerator.
 */
public class KeyAlgorithmRegistry
{

  /**
   * Well known key for HILO generation algorithm.
   */
  public static final String HILO = "hilo";

  /**
   * Look for an algorithm in the registry, and return the name of the
   * key generator class which will
   * perform key generation.
   * Returns null when the key argument is null, empty or unknown.
   */
  public static String lookupKeyGenerator (String algorithmKey)
  {
    // Null, empty and unknown keys all give null, so callers cannot distinguish them. Matching
    // ignores case, so "HILO" matches.
    if (algorithmKey == null || algorithmKey.length() == 0) {
      return null;
    } else if (algorithmKey.equalsIgnoreCase (HILO)) {
      // Returns a class name, not an instance.
      return HiLoKeyGenerator.class.getName();
    }

    return null;
  }
}
