package com.caldazo.persist.relational.peer.prepared;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.procedure.BatchPreparedUpdateProcedure;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.relational.PersistentMapping;

import java.util.Collections;
import java.util.Comparator;

/**
 * This class needs special handling of the batch procedures in order to keep these procedures ordered
 * according to joins and clauses dependencies.
 * If there are contraint violation which can be resolved by sorting the procedure, use this class.
 */
public class
        OrderedPreparedBatchPeer
        extends PreparedBatchPeer {

    /**
     * The comparator to use for this set of tables.
     */
    private final Comparator procedureComparator;

    /**
     * @param connection          the connection where to store the data
     * @param mapping             the persitent mapping information for the tables
     * @param procedureComparator the comparator which compare two prepared statements
     * @throws com.caldazo.persist.peer.PeerException
     */
    public OrderedPreparedBatchPeer(
            GenericPoolConnection connection,
            PersistentMapping mapping,
            Comparator procedureComparator)
            throws PeerException {
        super(connection, mapping);
        // The same comparator instance sorts proceduresToCommit before every batch execution. Its
        // compare method receives the BatchPreparedUpdateProcedure entries of that list.
        this.procedureComparator = procedureComparator;
    }

    /**
     * @param connection           the connection where to store the data
     * @param commitThreshold      the number of procedure before we commit
     * @param driverCommitThreshold int the default batch size set at driver level
     * @param mapping              the persitent mapping information for the tables
     * @param procedureComparator  the comparator which compare two prepared statements
     * @throws com.caldazo.persist.peer.PeerException
     */
    public OrderedPreparedBatchPeer(
            GenericPoolConnection connection,
            int commitThreshold,
            int driverCommitThreshold,
            PersistentMapping mapping,
            Comparator procedureComparator)
            throws PeerException {
        super(connection, commitThreshold, driverCommitThreshold, mapping);
        this.procedureComparator = procedureComparator;
    }

    /**
     * This method sorts the order of insertion
     */
    protected void sortProcedures() {
        // Collections.sort is stable, so procedures the comparator ranks as equal keep their
        // first-use order. Each procedure stays one unit holding all its batched rows, so the
        // comparator orders whole statements, not single rows.
        Collections.sort(this.proceduresToCommit, procedureComparator);
        // The query list is built only when debug4 is on, so normal runs skip the string building.
        if (PreparedBatchPeer.category.isDebug4On()) {
            StringBuffer sb = new StringBuffer();
            sb.append("OrderedPreparedBatchPeer: sorted procedures: ");
            int n = this.proceduresToCommit.size();
            for (int i = 0; i < n; ++i) {
                sb.append("\n\t");
                // The cast is valid because the list only receives procedures from the batch
                // registry, as in PreparedBatchPeer.executeBatch.
                sb.append(((BatchPreparedUpdateProcedure) this.proceduresToCommit.get(i)).getQuery());
            }
            PreparedBatchPeer.category.debug4(sb.toString());
        }
    }

}// class OrderedPreparedBatchPeer
