package com.caldazo.db.persist.object;

 /**
 * Defines how an instance validates itself. To support the standard
 * validation in objects, implement this interface and put
 * the validations in the validate() method.
 *
 */
public interface Validatable {

  /**
   * Returns false for an invalid instance; the result carries no reason.
   */
  public boolean validate();
}
