/*
 * Creates new peers on demand; GenericPeerPool calls it whenever no idle peer is available.
 */
package com.caldazo.persist.peer;

public interface PersistentPeerFactory {

   public PersistentPeer getPersistentPeer() throws
       PeerException;
}
