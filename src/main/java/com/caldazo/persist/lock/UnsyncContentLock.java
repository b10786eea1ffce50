/*
 * Lock that is also a flat transaction over raw Content records. The constructor wraps the given
 * peer in a LockedContents resource manager and enlists it with the transaction. add(name,
 * content) then passes records to that manager, save commits and abort rolls back. Lookups and
 * additions of Persistent objects always fail with a RuntimeException, so callers must use the
 * content form of add.
 */
package com.caldazo.persist.lock;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;
import com.caldazo.transaction.common.ResourceException;
import com.caldazo.transaction.common.TransactionException;
import com.caldazo.transaction.flat.FlatTransaction;
import com.caldazo.transaction.state.TransactionStates;

public final class UnsyncContentLock extends FlatTransaction
    implements Lock {

  /**
   * Resource manager for the Lock.
   */
  private LockedContents contents = null;
  private PersistentPeer peer = null;

  public UnsyncContentLock(PersistentPeer p) throws
      TransactionException, LockException {

    // The manager has to exist before it can be enlisted. A ResourceException from enlisting is
    // rethrown as LockException, so construction either returns an enlisted lock or fails.
    this.contents = new LockedContents(p);

    try {
      super.enlistResource(this.contents);
    }
    catch (ResourceException resEx) {
      throw new LockException(resEx);
    }
  }

  public final Persistent findByPK(String persistentName, Object key) throws
      PersistenceException {

    throw new RuntimeException(
        "Implementation error: Persistent cannot be returned by this type of Lock");

  }

  public final PersistentPeer getPersistentPeer() {
    return contents.getPersistentPeer();
  }

  public final void save() throws TransactionException {
    super.commit();
  }

  public final void abort() throws TransactionException {
    super.rollback();
  }

  public final void release() {
    this.contents.release();
    // Need to set the state manually
    super.setState(TransactionStates.active);
  }

  public final void clear() {
  }

  public final void add(Persistent p) throws PersistenceException {
    throw new RuntimeException(
        "Implementation error: Persistent cannot be added to this type of Lock");
  }

  public final void checkFinalizeState() {
  }

  public final void add(String persistentName, Content content) throws
      PersistenceException {
    contents.add(persistentName, content);
  }

}
