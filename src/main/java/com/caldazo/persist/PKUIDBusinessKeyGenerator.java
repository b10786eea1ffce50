/*
 * Business key generator whose key is just the primary key UID: it registers PKUID as its only key
 * field, generate reads that value out of the content, and reverse turns a key back into new
 * content holding only that UID, rejecting null input with a logged PersistenceException.
 */
package com.caldazo.persist;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.PersistentContent;

public class PKUIDBusinessKeyGenerator extends AbstractBusinessKeyGenerator {
  protected CTLogger category = null;

  public PKUIDBusinessKeyGenerator() {
    this.category = LoggingManager.getLogger(getClass());
    this.fields.add(PersistentConstants.PKUID);
  }

  public Object generate(Content data) throws PersistenceException {
    if(data == null) {
      throw new PersistenceException(this.category.error(171));
    }
    return data.get(PersistentConstants.PKUID);
  }

  public Content reverse(Object pkUID) throws PersistenceException {
    if(pkUID == null) {
      throw new PersistenceException(this.category.error(172));
    }

    PersistentContent result = new PersistentContent();
    result.put(PersistentConstants.PKUID, pkUID);

    return result;
  }
}
