/*
 * Distinct PersistenceException subtype for catching; each constructor simply delegates to the
 * parent.
 */
package com.caldazo.persist;

public class ObjectDeletionException extends PersistenceException {

  public ObjectDeletionException() {
    super();
  }

  public ObjectDeletionException(String msg) {
    super(msg);
  }

  public ObjectDeletionException(Exception ex) {
    super(ex);
  }
}
