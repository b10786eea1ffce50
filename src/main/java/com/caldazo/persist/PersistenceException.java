/*
 * Checked persistence failure; a null message or cause becomes an empty message, and a cause
 * passes on only its message text.
 */
package com.caldazo.persist;

public class PersistenceException extends Exception {

  public PersistenceException() {
    super();
  }

  public PersistenceException(String msg) {
    super(msg == null ? "" : msg);
  }

  public PersistenceException(Exception ex) {
    super(ex == null ? "" : ex.getMessage());
  }
}
