/*
 * Separately catchable PersistenceException subtype; all three constructors delegate to the parent
 * unchanged.
 */
package com.caldazo.persist;

public class ObjectNotFoundException extends PersistenceException {

  public ObjectNotFoundException() {
    super();
  }

  public ObjectNotFoundException(String msg) {
    super(msg);
  }

  public ObjectNotFoundException(Exception ex) {
    super(ex);
  }
}
