package com.caldazo.db.persist;

/** 
 * Thrown when an attempt is made to delete an object.
 */
public class ObjectDeletionException extends PersistenceException
{
  /**
   * Constructs a new instance.
   */
  public ObjectDeletionException() { super(); }


  /**
   * Constructs a new instance.
   *
   * @param reason
   *                if <code>null</code>, assumes ""
   */
  public ObjectDeletionException(String reason) {  super(reason); }


  /**
   * Constructs a new instance.
   *
   * @param e
   *                if <code>null</code>, the nested exception will be
   *                set to <code>null</code>
   */
  public ObjectDeletionException(Exception e)  { super(e); }
}
