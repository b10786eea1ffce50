/*
 * Bounded stack of idle peers. add pushes a peer unless the store is full, in which case it closes
 * that peer and logs a trace. remove pops the most recently added peer, or returns null when the
 * store is empty. The class does no locking of its own; GenericPeerPool synchronizes on the
 * instance.
 */
package com.caldazo.persist.peer;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

import java.util.ArrayList;

public class PersistentPeers {

	protected ArrayList peers = null;
	protected int maximum = 3;
	protected CTLogger category = null;

	public PersistentPeers(final int max) throws PeerException {

		this.category = LoggingManager.getLogger(this.getClass());

		this.setMaximumPeers(max);

		this.peers = new ArrayList();
	}

	public void setMaximumPeers(final int max) throws PeerException {

		if (max < 1) {
			this.category.error(41);
			throw new PeerException("The number of peers is less than 1.");
		}

		this.maximum = max;
	}

	public void add(PersistentPeer pp) {

		if (pp == null) {
			return;
		}

		// With a maximum of 3 and three idle peers, a fourth add closes the new peer instead of
		// storing it.
		if (this.peers.size() >= this.maximum) {
			pp.close();
			pp = null;
			this.category.trace(168);
			return;
		}

		this.peers.add(pp);
	}

	public PersistentPeer remove() {

		PersistentPeer pp = null;

		int index = this.peers.size();

		if (index > 0) {
			--index;
			pp = (PersistentPeer) this.peers.remove(index);
		}

		return pp;
	}

	public int size() {
		return this.peers.size();
	}

	public void close() {

		int max = this.peers.size();
		--max;

		PersistentPeer pp = null;

		for (int loop = max; loop >= 0; --loop) {

			pp = (PersistentPeer) this.peers.remove(loop);

			pp.close();

			pp = null;
		}
	}
}
