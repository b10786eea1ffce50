/*
 * Receives returned peers; GenericPeerPool implements it to re-pool them.
 */
package com.caldazo.persist.peer;

public interface PeerReleaseListener {

  public void release(final PersistentPeer pp);

}
