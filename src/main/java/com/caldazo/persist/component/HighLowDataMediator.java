package com.caldazo.persist.component;

import com.caldazo.db.persist.uid.HiLoKeyGenerator;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.uid.HighLowData;
import com.caldazo.persist.uid.HighLowDataSource;

/**
 * This class provides API to access high low data, thanks to the HiLoKeyGenerator 
 * class. One usage of high low data is to generate
 * PersistentUID of a persistent.
 */
public class HighLowDataMediator implements HighLowDataSource {
   protected HiLoKeyGenerator keyGenerator = null;

   public HighLowDataMediator() {
      keyGenerator = new HiLoKeyGenerator();
   }

   /**
    * Synchronized so that calls on one mediator take the next high value one at a time. The low
    * part of the result is always 0.
    */
   public synchronized HighLowData getHighLowData() throws PersistenceException {
      return new HighLowData(keyGenerator.lookupAndIncrementHighID(), 0);
   }
}
