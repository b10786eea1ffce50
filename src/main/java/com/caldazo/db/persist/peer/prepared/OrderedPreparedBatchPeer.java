/*
 * Runs the same prepared batches as PreparedBatchPeer, but reorders the registered procedures with
 * a caller-supplied comparator before each batch is executed. Statements therefore reach the
 * database in the comparator's order, and with debug level 4 on, the sorted queries are logged.
 */
package com.caldazo.db.persist.peer.prepared;

import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.procedure.BatchPreparedUpdateProcedure;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;

import java.util.Collections;
import java.util.Comparator;

public class OrderedPreparedBatchPeer extends PreparedBatchPeer {
	private final Comparator procedureComparator;

	public OrderedPreparedBatchPeer(
			GenericConnection connection,
			PersistentClassDescriptors classDescriptors,
			Comparator procedureComparator) {
		super(connection, classDescriptors);

		this.procedureComparator = procedureComparator;
	}

	public OrderedPreparedBatchPeer(
			GenericConnection connection,
			int threshold,
			int driverThreshold,
			PersistentClassDescriptors classDescriptors,
			Comparator procedureComparator) {
		super(connection, threshold, driverThreshold, classDescriptors);

		this.procedureComparator = procedureComparator;
	}

	protected void sortProcedures() {
		// Called from executeBatch only when the list is non-empty; sorting in place means the
		// execution loop, the debug log and the later clear all see the sorted order.
		Collections.sort(proceduresToCommit, procedureComparator);
		if (category.isDebug4On()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("OrderedPreparedBatchPeerFactory: sorted procedures: ");
			int size = proceduresToCommit.size();
			for (int i=0; i < size; i++) {
				buffer.append("\n\t");
				buffer.append(((BatchPreparedUpdateProcedure)proceduresToCommit.get(i)).getQuery());
			}
			category.debug4(buffer.toString());
		}
	}

}
