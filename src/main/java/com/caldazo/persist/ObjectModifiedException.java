/*
 * PersistenceException subtype with no added state; constructors forward straight to the parent.
 */
package com.caldazo.persist;

public class ObjectModifiedException extends PersistenceException {

  public ObjectModifiedException() {
    super();
  }

  public ObjectModifiedException(String msg) {
    super(msg);
  }

  public ObjectModifiedException(Exception ex) {
    super(ex);
  }
}
