package com.caldazo.db.persist;

/**
 * Shared names used across the persistence layer for the primary key identifier and for
 * separators.
 */
public interface PersistentConstants
{
  /**
   * Primary key unique identifier name.
   */
  public static final String PKUID = "PKUID";


  /**
   * Colon.
   */
  public static final String COLON = ":";
}
