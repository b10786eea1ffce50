package com.caldazo.db.persist;

/** 
 * Thrown when an object cannot be found that meets the query
 * conditions of an expression-based retrieval.
 */
public class ObjectNotFoundException extends PersistenceException
{
  /**
   * Constructs a new instance.
   */
  public ObjectNotFoundException() { super(); }


  /**
   * Constructs a new instance.
   *
   * @param reason
   *                if <code>null</code>, assumes ""
   */
  public ObjectNotFoundException(String reason) {  super(reason); }


  /**
   * Constructs a new instance.
   *
   * @param e
   *                if <code>null</code>, the nested exception will be
   *                set to <code>null</code>
   */
  public ObjectNotFoundException(Exception e)  { super(e); }
}
