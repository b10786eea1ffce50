/*
 * Shared keys: the content key holding the primary key UID, and a colon.
 */
package com.caldazo.persist;

public interface PersistentConstants {
  public static final String PKUID = "PKUID";
  public static final String COLON = ":";
}
