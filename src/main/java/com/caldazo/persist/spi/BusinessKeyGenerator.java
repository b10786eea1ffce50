/*
 * Declares conversion between a Content and a business key object in both directions, plus listing
 * keys.
 */
package com.caldazo.persist.spi;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.util.Content;

import java.util.List;

/**
* Persistent Business key generator.
*/
public interface BusinessKeyGenerator {
   public Object generate(Content key) throws PersistenceException;
   public List list();
   public Content reverse(Object key) throws PersistenceException;
}
