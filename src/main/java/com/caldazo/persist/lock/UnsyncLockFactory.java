/*
 * Builds a new UnsyncLock for the given peer on each call and rethrows any TransactionException
 * from construction as LockException, so callers handle a single exception type.
 */
package com.caldazo.persist.lock;

import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.transaction.common.TransactionException;

public class UnsyncLockFactory implements LockFactory {

  public Lock getLock(PersistentPeer peer) throws LockException {

    try {
      return new UnsyncLock(peer);
    }
    catch (TransactionException txnEx) {
      throw new LockException(txnEx);
    }
  }

}
