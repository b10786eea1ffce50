/*
 * Base for business key generators that keeps the ordered list of key field names, which subclass
 * constructors fill, and exposes it by list, count and position.
 */
package com.caldazo.persist;

import com.caldazo.persist.spi.BusinessKeyGenerator;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBusinessKeyGenerator implements BusinessKeyGenerator {

  /** Names of the fields that make up the business key. */
  protected ArrayList fields = null;

  public AbstractBusinessKeyGenerator() {
    fields = new ArrayList();
  }

  public List list() {
    return fields;
  }

  public int size() {
    return fields.size();
  }

  public String get(int pos) {
    return (String) fields.get(pos);
  }

}
