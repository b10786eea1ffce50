/*
 * Holds the settings GenericPeerPool reads at construction: the peer factory and the maximum
 * number of idle peers, which defaults to 3. The setters reject a maximum below 1 and a null
 * factory by logging a coded error and throwing PeerException.
 */
package com.caldazo.persist.peer;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

public class GenericPoolProperties implements PeerPoolProperties {

  /**
   * Factory used to create PersistentPeers for the PersistentPeerPool.
   */
  protected PersistentPeerFactory factory = null;

  /**
   * Maximum number of PersistentPeers that the PersistentPeerPool will contain.
   */
  protected int maximum = 3;

  protected CTLogger category = null;


  /**
   * This form leaves the factory null, so setPersistentPeerFactory must be called first; otherwise
   * the GenericPeerPool constructor throws PeerException.
   */
  public GenericPoolProperties() {
    this.category = LoggingManager.getLogger(this.getClass());
  }

  public GenericPoolProperties(final int max, final PersistentPeerFactory pf) throws PeerException {

    this();

    this.setMaximumPeers(max);

    this.setPersistentPeerFactory(pf);
  }

  public int getMaximumPeers() {
    return this.maximum;
  }

  public void setMaximumPeers(final int max) throws PeerException {

    if (max < 1) {
      this.category.error(39);
      throw new PeerException("The maximum peers is less than 1.");
    }

    this.maximum = max;
  }

  public PersistentPeerFactory getPersistentPeerFactory() {
    return this.factory;
  }

  public void setPersistentPeerFactory(final PersistentPeerFactory factory) throws
      PeerException {

    if (factory == null) {
      this.category.error(40);
      throw new PeerException("The persistent peer factory is null.");
    }

    this.factory = factory;
  }
}
