/*
 * Settings a peer pool reads on setup: the maximum peers and the peer factory.
 */
package com.caldazo.persist.peer;

public interface PeerPoolProperties {

  public int getMaximumPeers();

  public PersistentPeerFactory getPersistentPeerFactory();

}
