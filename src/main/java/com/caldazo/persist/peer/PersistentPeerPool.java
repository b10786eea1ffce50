/*
 * Lends peers, closes the pool and exposes the factory it creates peers with.
 */
package com.caldazo.persist.peer;

public interface PersistentPeerPool {

  public PersistentPeer getPersistentPeer() throws PeerException;


  public void close();


  public PersistentPeerFactory getPersistentPeerFactory();

}
