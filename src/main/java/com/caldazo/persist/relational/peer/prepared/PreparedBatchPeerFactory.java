package com.caldazo.persist.relational.peer.prepared;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.pool.PoolAccess;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.relational.peer.AbstractPeerFactory;

/**
 * This class is used to create Peer which need to commit transactions at intervals.
 * It is useful for inserting a large amount of data within a single transaction.
 */
public class PreparedBatchPeerFactory
	extends AbstractPeerFactory
{
	/**
	 * The default applies to both the commit threshold and the driver batch size. It is
	 * package-private and is also used by the peer's field initialisers.
	 */
	static final int DEFAULT_BATCH_THRESHOLD=10;

	/**
	 * This factory's commit threshold property. See the class description.
	 * This property is always passed to peers at construction.
	 */
	protected int threshold = DEFAULT_BATCH_THRESHOLD;

	/**
	 * The driver commit threshold i.e. the driver specific JDBC batch size
	 */
	protected int driverThreshold = DEFAULT_BATCH_THRESHOLD;

	/**
	 * Both thresholds are set to <code>DEFAULT_BATCH_THRESHOLD</code>.
	 */
	public PreparedBatchPeerFactory(PoolAccess con, PersistentMapping mapping)
		throws PeerException
	{
		super(con, mapping);
	}

	/**
	 * The number of rows to insert through the factory.
	 */
	public PreparedBatchPeerFactory(PoolAccess con, 
		PersistentMapping mapping, 
		int commitThreshold, 
		int driverCommitThreshold )
		throws PeerException
	{
		// No validation is done here. The peer constructor raises the commit threshold to at least
		// 2 and the driver threshold to at least 1.
		this(con, mapping);
		this.threshold = commitThreshold;
		this.driverThreshold = driverCommitThreshold;
	}

	/**
	 * The thresholds are copied into each new peer, so changing them later does not affect peers
	 * already created.
	 */
	public PersistentPeer getPersistentPeer() throws PeerException {
		GenericPoolConnection con = super.getGenericPoolConnection();
		return new PreparedBatchPeer(con, this.threshold, this.driverThreshold, mapping);
	}// getPersistentPeer

}
