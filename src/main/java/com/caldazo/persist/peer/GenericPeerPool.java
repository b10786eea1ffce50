/*
 * Pool that lends PersistentPeers and takes them back. getPersistentPeer pops an idle peer, or,
 * when none is idle, creates one from the factory and registers the pool as its release listener.
 * release(pp) returns a peer to the bounded PersistentPeers store, and every access to that store
 * is synchronized on it. After close, returned peers are closed instead of pooled. The maximum
 * from the properties limits idle peers only, not peers on loan.
 */
package com.caldazo.persist.peer;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

public class GenericPeerPool implements PersistentPeerPool,
                                        PeerReleaseListener {

  protected PersistentPeers peers = null;
  protected PersistentPeerFactory factory = null;
  protected CTLogger category = null;
  protected boolean closed = false;

  public GenericPeerPool(final PeerPoolProperties pp) throws PeerException {

    this.category = LoggingManager.getLogger(this.getClass());

    this.initialise(pp);
  }

  protected void initialise(final PeerPoolProperties pp) throws PeerException {

    if (pp == null) {
      this.category.error(36);
      throw new PeerException("The pool properties are null.");
    }

    // The factory is checked before the store is built, so a null factory fails construction
    // before the maximum is validated.
    this.setPersistentPeerFactory(pp.getPersistentPeerFactory());

    final int numPeers = pp.getMaximumPeers();

    this.peers = new PersistentPeers(numPeers);
  }

  public PersistentPeer getPersistentPeer() throws PeerException {

    synchronized (this.peers) {

      final int size = this.peers.size();

      if (size <= 0) {
        return this.createNewPersistentPeer();
      }

      return this.peers.remove();
    }
  }

  protected PersistentPeer createNewPersistentPeer() throws PeerException {

    PersistentPeer pp = null;

    try {
      pp = this.factory.getPersistentPeer();

      // Any exception from the factory or from registering the listener is logged and rethrown as
      // PeerException.
      pp.setPeerReleaseListener(this);
    }
    catch (Exception ex) {
      this.category.error(37, ex);
      throw new PeerException(ex);
    }

    return pp;
  }

  public void release(final PersistentPeer pp) {

    synchronized (this.peers) {
      if (this.closed) { // a peer lent before the pool closed
        pp.close();
        return;
      }
      this.peers.add(pp);
    }
  }

  public void close() {

    synchronized (this.peers) {
      this.peers.close();
      this.closed = true;
    }
  }

  public PersistentPeerFactory getPersistentPeerFactory() {
    return this.factory;
  }

  protected void setPersistentPeerFactory(
      final PersistentPeerFactory factory) throws PeerException {

    if (factory == null) {
      this.category.error(38);
      throw new PeerException("The persistent peer factory is null.");
    }

    this.factory = factory;
  }
}
