package com.caldazo.persist.relational.peer.prepared;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.pool.PoolAccess;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.relational.PersistentMapping;

import java.util.Comparator;

/**
 * This class is used to create Peer which need to commit batch ordered insertion/modification requests.
 * The specific <code>Comparator</code> is needed on insertion/modification order so that constraint violation is not an issue.
 * One should then use this property to determine insertion/modification order. The "official" one is given by java.util.Comparator
 * and its potential implementations.
 */
public class OrderedPreparedBatchPeerFactory extends PreparedBatchPeerFactory {
    /**
     * The comparator to use for this peer
     */
    private final Comparator procedureComparator;

    /**
     * Uses the default thresholds of <code>PreparedBatchPeerFactory</code>.
     */
    public OrderedPreparedBatchPeerFactory(PoolAccess con, PersistentMapping mapping, Comparator procedureComparator)
            throws PeerException {
        // No thresholds are given here, so the parent's field initialisers apply:
        // DEFAULT_BATCH_THRESHOLD (10) for both the commit and the driver threshold.
        super(con, mapping);
        this.procedureComparator = procedureComparator;
    }

    /**
     * The number of rows to insert through the factory.
     */
    public OrderedPreparedBatchPeerFactory(
            PoolAccess con,
            PersistentMapping mapping,
            int threshold,
            int driverCommitThreshold,
            Comparator procedureComparator)
            throws PeerException {
        // These values are not checked here. The peer constructor clamps them, so 0/0 becomes 2/1.
        super(con, mapping, threshold, driverCommitThreshold);
        this.procedureComparator = procedureComparator;
    }

    /**
     * Each call takes a connection from the pool and builds a new peer. Every peer made by this
     * factory shares the one comparator instance.
     */
    public PersistentPeer getPersistentPeer() throws PeerException {
        GenericPoolConnection con = super.getGenericPoolConnection();
        // This uses the four-argument peer constructor so the clamping and the driver batch size
        // setup run even with default thresholds.
        return new OrderedPreparedBatchPeer(con, threshold, driverThreshold, mapping, procedureComparator);
    }

}// class OrderedPreparedBatchPeerFactory
