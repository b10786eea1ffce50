/*
 * A PersistenceException subtype callers can catch separately; constructors delegate unchanged to
 * the parent.
 */
package com.caldazo.persist;

public class DuplicateInstanceException extends PersistenceException {

  public DuplicateInstanceException() {
    super();
  }

  public DuplicateInstanceException(String msg) {
    super(msg);
  }

  public DuplicateInstanceException(Exception ex) {
    super(ex);
  }
}
