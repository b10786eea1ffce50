/*
 * Creates a PreparedBatchPeer on each call, using a connection from the inherited factory and the
 * row and driver thresholds held in its fields. Both thresholds default to 2500. The boolean
 * constructor can switch the row threshold to infinite, and the four-argument constructor sets
 * both values, leaving range correction to the peer.
 */
package com.caldazo.db.persist.peer.prepared;

import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.pool.ConnectionPool;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.peer.PeerException;
import com.caldazo.db.persist.peer.PersistentPeer;
import com.caldazo.db.persist.peer.PersistentPeerFactory;

/**
 * Prepared batch peer factory implementation.
 * 
 * @see PreparedBatchPeer
 */
public class PreparedBatchPeerFactory extends PersistentPeerFactory {
	
	static final int DEFAULT_BATCH_THRESHOLD = 2500;

	protected int threshold = DEFAULT_BATCH_THRESHOLD;
	protected int driverThreshold = DEFAULT_BATCH_THRESHOLD;
		
	public PreparedBatchPeerFactory() {
            super();
	}

	/**
	 * @param autoCommit  when false the infinite batch is used, executed only on prepare()
	 */
	public PreparedBatchPeerFactory(boolean autoCommit) {
		// With autoCommit false, rows are executed only on flush or prepare.
		if(!autoCommit) {
			this.threshold = PreparedBatchPeer.INFINITE_BATCH_THRESHOLD; 
		}
	}

	public PreparedBatchPeerFactory(ConnectionPool connectionPool, PersistentClassDescriptors classDescriptors) {
		super(connectionPool, classDescriptors);
	}
	
	public PreparedBatchPeerFactory(ConnectionPool connectionPool, PersistentClassDescriptors classDescriptors, int threshold, int driverThreshold) {
		this(connectionPool, classDescriptors);
		this.threshold = threshold;
		this.driverThreshold = driverThreshold;
	}

	public PersistentPeer getPersistentPeer() throws PeerException {
		GenericConnection connection = super.getGenericConnection();
		// Uses the peer constructor that normalizes thresholds, so a stored row threshold of 1
		// becomes 2 in the peer.
		return new PreparedBatchPeer(connection, threshold, driverThreshold, classDescriptors);
	}
	
}
