/*
 * Combines key generation with returning a java.sql.Array for a type name and elements.
 */
package com.caldazo.db.persist.transfer;

import com.caldazo.db.jdbc.uid.KeyGenerator;

import java.sql.Array;

public interface Persister extends KeyGenerator {
   public Array makeArray (String type, Object elems []);
}
