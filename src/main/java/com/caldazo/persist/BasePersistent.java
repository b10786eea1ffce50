/*
 * Base for a persistent object that keeps its data and lifecycle in a replaceable State and takes
 * part in transactions as a Recoverable. initialise, set, delete, modify and modifyComplete first
 * pass through validate, which binds the object to the first Lock offered and rejects any other
 * lock until release clears it. Each operation replaces the state with whatever the current state
 * returns, so the State classes decide the transitions. The transaction layer then calls prepare
 * to execute against the lock's persistent peer, and commit or rollback to finish or abort.
 */
package com.caldazo.persist;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.container.Container;
import com.caldazo.persist.lock.Lock;
import com.caldazo.persist.lock.LockNotGrantedException;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.state.State;
import com.caldazo.persist.state.StateModifying;
import com.caldazo.persist.state.StateNew;
import com.caldazo.persist.state.StateUnmodified;
import com.caldazo.persist.util.BeanPersistentContent;
import com.caldazo.persist.util.Content;
import com.caldazo.transaction.common.Recoverable;
import com.caldazo.transaction.common.RecoverableServer;
import com.caldazo.transaction.common.ResourceException;

public abstract class BasePersistent implements Recoverable, Persistent {
  /**
   * Copied from the content by restore and initialise.
   */
  protected Object pkUID = null;

  protected State state = null;
  /**
   * Null means unlocked; the first lock passed to validate owns the object until release.
   */
  protected Lock lock = null;
  protected Container container = null;
  protected static CTLogger category = LoggingManager.getLogger(BasePersistent.class);
  protected String name = null;
  protected boolean persisted = true;
  /**
   * Set by the factory after restore or initialise, from the business key generator.
   */
  protected Object bkUID = null;

  /**
   * Starts unmodified until restore or initialise installs an initialised state.
   */
  public BasePersistent() {
    this.state = new StateUnmodified();
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) throws PersistenceException {
    if(name == null) {
      category.error(12);
      throw new PersistenceException("The persistent name is null.");
    }

    this.name = name;
  }

  public Object getBKUID() {
    return this.bkUID;
  }

  public void setBKUID(Object bkUID) throws PersistenceException {
    if(bkUID == null) {
      category.error(42);
      throw new PersistenceException("The business key UID is null.");
    }

    this.bkUID = bkUID;
  }

  public boolean isDirty() {
    return this.state.isDirty();
  }

  public boolean isPersisted() {
    return this.persisted;
  }

  public void setPersisted(boolean persisted) {
    this.persisted = persisted;
  }

  public Container getContainer() {
    return this.container;
  }

  public void setContainer(Container container) throws PersistenceException {
    if(container == null) {
      category.error(13);
      throw new PersistenceException("The persistent container is null.");
    }

    this.container = container;
  }

  public Object getPKUID() {
    return this.pkUID;
  }

  protected Content getData() {
    return this.state.getData();
  }

  /**
   * Loads existing data as an unmodified state without any lock, replacing whatever state was
   * there.
   */
  public void restore(Content data) throws PersistenceException {
    if(data == null) {
      category.error(14);
      throw new PersistenceException("The persistent data is null.");
    }

    this.pkUID = data.getPKUID();
    this.state = new StateUnmodified();
    this.state.initialise(data);
  }

  public void initialise(Lock aLock, Content data)
      throws PersistenceException, LockNotGrantedException {
    // The lock is checked before the state changes, so a lock conflict leaves the object as it
    // was.
    validate(aLock);
    this.pkUID = data.getPKUID();
    this.state = new StateNew();
    this.state.initialise(data);
  }

  //#####################################################################
  // Peristent Manipulation Methods
  //     I N T E R N A L   U S E   O N L Y
  ////////////////////////////////////////////////////////////////////////
  protected synchronized Object get(String key) {
    // Synchronized with set, so a read never sees the state reference mid-replacement.
    return this.state.read(key);
  }

  protected synchronized void set(Lock lock, String key, Object value)
      throws PersistenceException, LockNotGrantedException {
    validate(lock);
    this.state = this.state.modify(key, value);
  }

  //#####################################################################
  //#####################################################################
  // Persistent Deletion & Modification Methods
  ////////////////////////////////////////////////////////////////////////

  public synchronized void delete(Lock aLock)
      throws PersistenceException, LockNotGrantedException {
    // Removal is delegated to the current state, which returns the state that follows.
    validate(aLock);
    this.state = this.state.remove();
  }

  public synchronized void modify(Lock aLock, Content modifications)
      throws PersistenceException, LockNotGrantedException {
    validate(aLock);
    // Merging is left to the state, unlike modifyComplete, which replaces the content wholesale.
    this.state = this.state.modify(modifications);
  }

  public synchronized void modifyComplete(Lock alock, Content modifications)
      throws PersistenceException, LockNotGrantedException {

    // Only the primary key is copied from the current data, so fields that appear only in the
    // current data are not carried into the new content. The content class needs a no-argument
    // constructor and must be a BeanPersistentContent; reflection failures become unchecked
    // RuntimeExceptions rather than PersistenceException, and the result goes straight to
    // StateModifying whatever the prior state was.
    validate(alock);
    // Build a fresh content holding the current primary key plus the given modifications
    BeanPersistentContent cloned = null;
    try {
      cloned = (BeanPersistentContent) (state.getData().getClass()).newInstance();

      Object pkuid = state.getData().getPKUID();
      cloned.setPKUID(pkuid);
      cloned.merge(modifications);
    } catch (IllegalAccessException ex) {
      throw new RuntimeException("No default constructor for: " 
          + state.getData().getClass().getName());
    } catch (InstantiationException ex) {
      throw new RuntimeException("No default constructor for: " 
          + state.getData().getClass().getName());
    }

    this.state = new StateModifying(cloned);
  }
  //////////////////////////////////////////////////////////////////////
  // END: Peristent Deletion & Modification Methods
  //#####################################################################

  //#####################################################################
  //#####################################################################
  // Persistent Lock Methods
  ////////////////////////////////////////////////////////////////////////

  public synchronized void validate(Lock aLock) throws PersistenceException, LockNotGrantedException {
    // A null lock is rejected even when the object is unlocked.
    if(aLock == null) {
      category.error(15);
      throw new PersistenceException("The lock is null.");
    }

    if(this.lock == null) {
      // The first lock claims the object and registers it through add; a later call with an equal
      // lock passes without re-adding.
      this.lock = aLock;
      this.lock.add(this);
    } else if(!this.lock.equals(aLock)) {
      category.error(16);
      throw new LockNotGrantedException("The persistent is locked.");
    }
  }

  public void release() {
    // Only drops the reference, so the next validate can bind a different lock.
    this.lock = null;
  }
  // END: Persistent Lock Methods
  //#####################################################################

  //#####################################################################
  //#####################################################################
  // Persistent Transaction Methods
  ////////////////////////////////////////////////////////////////////////

  public void commit() throws ResourceException {
    // Persistence failures are logged and wrapped in ResourceException for the transaction layer.
    try {
      this.state = this.state.commit(this);
    } catch (PersistenceException exception) {
      category.error(17, exception);
      throw new ResourceException(exception);
    }
  }

  public void prepare() throws ResourceException {
    try {
      // Runs the pending change against the peer of the lock bound by validate.
      this.state = this.state.execute(this.lock.getPersistentPeer(), this);
    } catch (PersistenceException exception) {
      category.error(18, exception);
      throw new ResourceException(exception);
    }
  }

  public void rollback() throws ResourceException {
    // Aborting needs no wrapping because no PersistenceException is declared here.
    this.state = this.state.abort();
  }

  /**
   * Deliberately empty; the server is not kept.
   */
  public void setRecoverableServer(RecoverableServer server) throws ResourceException {}
}
// END: Persistent Transaction Methods
//#########################################################################
