package com.caldazo.db.persist;

/** 
 * Thrown when an attempt is made to update a persistent object whose
 * underlying data has been modified by another user.
 */
public class ObjectModifiedException extends PersistenceException
{
  /**
   * Constructs a new instance.
   */
  public ObjectModifiedException() { super(); }


  /**
   * Constructs a new instance.
   *
   * @param reason
   *                if <code>null</code>, assumes ""
   */
  public ObjectModifiedException(String reason) {  super(reason); }


  /**
   * Constructs a new instance.
   *
   * @param e
   *                if <code>null</code>, the nested exception will be
   *                set to <code>null</code>
   */
  public ObjectModifiedException(Exception e)  { super(e); }
}
