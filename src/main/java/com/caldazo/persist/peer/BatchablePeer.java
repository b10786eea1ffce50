/*
 * Declares one operation, flushBatchPeer, which may fail with PersistenceException.
 */
package com.caldazo.persist.peer;

import com.caldazo.persist.PersistenceException;

public interface BatchablePeer {
  /**
   * Flush Batch Peer
   */
 public abstract void flushBatchPeer() throws
                  PersistenceException;

}
