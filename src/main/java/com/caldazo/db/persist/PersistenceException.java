package com.caldazo.db.persist;

/** 
 * Thrown when a persistence error occurs that requires a catch and handle.
 */
public class PersistenceException extends Exception
{
  /**
   * Constructs a new instance.
   */
  public PersistenceException() { super(); }


  /**
   * Constructs a new instance.
   *
   * @param reason
   *                if <code>null</code>, assumes ""
   */
  public PersistenceException(String reason) {  super(reason == null ? "" : reason); }


  /**
   * Constructs a new instance.
   *
   * @param e
   *                if <code>null</code>, the nested exception will be
   *                set to <code>null</code>
   */
  public PersistenceException(Exception e)  { super(e); }
}
