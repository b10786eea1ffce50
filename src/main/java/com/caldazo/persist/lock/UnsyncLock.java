/*
 * Lock that is also a flat transaction over Persistent objects. The constructor wraps the peer in
 * a LockedPersistents resource manager and enlists it. add(Persistent) and findByPK go straight to
 * that manager, save commits and abort rolls back. Unlike the content variant, this lock refuses
 * raw Content with a RuntimeException.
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

public class UnsyncLock extends FlatTransaction
    implements Lock {

  // Resource Manager
  protected LockedPersistents persistents = null;
  protected PersistentPeer peer = null;

  public UnsyncLock(PersistentPeer p) throws TransactionException, LockException {

    // If enlisting the new manager fails, the ResourceException is rethrown as LockException, and
    // no lock is returned.
    this.persistents = new LockedPersistents(p);

    try {
      super.enlistResource(this.persistents);
    }
    catch (ResourceException resEx) {
      throw new LockException(resEx);
    }

  }

  public Persistent findByPK(String persistentName, Object key) throws
      PersistenceException {
    return this.persistents.findByPK(persistentName, key);
  }

  public PersistentPeer getPersistentPeer() {
    return this.persistents.getPersistentPeer();
  }

  public void save() throws TransactionException {
    super.commit();
  }

  public void abort() throws TransactionException {
    super.rollback();
  }

  public void release() {
    this.persistents.release();
    // Need to set the state manually
    super.setState(TransactionStates.active);
  }

  public void clear() {
  }

  public void add(Persistent persistent) throws PersistenceException {

    this.persistents.add(persistent);
  }

  public void checkFinalizeState() {
  }

  public void add(String persistentName, Content content) throws
      PersistenceException {
    throw new RuntimeException(
        "Implementation error: Content cannot be added to this type of Lock");

  }

}
