package com.caldazo.db.persist;

/**
 * Thrown when an attempt is made to save duplicate instance.
 */
public class DuplicateInstanceException extends PersistenceException
{
  /**
   * Constructs a new instance.
   */
  public DuplicateInstanceException() { super(); }


  /**
   * Constructs a new instance.
   *
   * @param reason
   *                if <code>null</code>, assumes ""
   */
  public DuplicateInstanceException(String reason) {  super(reason); }


  /**
   * Constructs a new instance.
   *
   * @param e
   *                if <code>null</code>, the nested exception will be
   *                set to <code>null</code>
   */
  public DuplicateInstanceException(Exception e)  { super(e); }
}
