package com.caldazo.db.persist.peer.prepared;

import com.caldazo.db.jdbc.connection.ConnectionException;
import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.extension.DriverExtensionManager;
import com.caldazo.db.jdbc.procedure.BatchPreparedUpdateProcedure;
import com.caldazo.db.jdbc.procedure.BatchPreparedUpdateProcedureFactory;
import com.caldazo.db.jdbc.procedure.PrecompiledProcedure;
import com.caldazo.db.jdbc.procedure.PrecompiledProcedureFactory;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.transaction.common.TransactionException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Prepared batch peer implementation.
 * 
 * This peer executes the prepared batches and commits the connection on prepare(),
 * or earlier once the row threshold is reached.
 */
public class PreparedBatchPeer extends PreparedPeer {

	/**
	 * Zero turns off threshold-triggered execution, because the check in executeProcedure skips
	 * it; rows then accumulate until flush or prepare.
	 */
	static final int INFINITE_BATCH_THRESHOLD = 0;
       
	/**
	 * Counts rows, not procedures, since the last executeBatch or clear, so it can exceed
	 * proceduresToCommit.size().
	 */
	private int     pending = 0;
	private int     threshold = PreparedBatchPeerFactory.DEFAULT_BATCH_THRESHOLD;
	/**
	 * Applied to the driver as the connection default batch size only by the four-argument
	 * constructor and only when above 1; the two-argument constructor keeps the default without
	 * applying it.
	 */
	private int     driverCommitThreshold= PreparedBatchPeerFactory.DEFAULT_BATCH_THRESHOLD;
		
	/**
	 * Procedures holding batched rows not yet executed.
	 */
	protected final List proceduresToCommit = new ArrayList();

    private String shortClassName = null;

	
	/**
	 * Keeps both default thresholds and leaves the driver's batch size untouched.
	 */
	public PreparedBatchPeer(GenericConnection connection, PersistentClassDescriptors classDescriptors) {
                super(connection, classDescriptors);
		if(category.isDebug4On()){
                    category.debug4(
                            new StringBuffer().append("Created ")
                            .append(getClassName())
                            .append(" with thresholds set to ")
                            .append((threshold==INFINITE_BATCH_THRESHOLD)?"infinite":"default: "+threshold)
                            .append("/")
                            .append(driverCommitThreshold)
                            .toString());
		}
	}

	public PreparedBatchPeer(GenericConnection connection, int threshold, int driverThreshold, 
				 PersistentClassDescriptors classDescriptors) { 
                super(connection, classDescriptors);
		// Thresholds of 1 or below become 2, e.g. -5 becomes 2, except 0, which is kept as the
		// infinite setting.
		if (threshold < 2 && threshold != INFINITE_BATCH_THRESHOLD) { 
			   this.threshold = 2; 
		} 
		else { 
			   this.threshold = threshold; 
		} 
		// A non-positive driver threshold becomes 1, which the check below treats as leaving the
		// driver's batch size unchanged.
		if(driverThreshold <= 0 ) { 
			this.driverCommitThreshold = 1;    
		} 
		else { 
		    this.driverCommitThreshold = driverThreshold;
		}
		// Any failure while reading or setting the driver batch size is only logged, so
		// construction still succeeds.
		try {
			DriverExtensionManager dem = this.connection.getDriverExtensionManager();
			if (dem != null) {
				if (category.isDebug4On()) {
					category.debug4(new StringBuffer()
										.append(getClassName())
										.append(": Connection initial default batch size is : ")
										.append(dem.getConnectionDefaultBatchSize(this.connection))
										.toString());
			    }
			    if(driverCommitThreshold > 1) {
				dem.setConnectionDefaultBatchSize(this.connection, driverCommitThreshold);
				if (category.isDebug4On()) {
					category.debug4(new StringBuffer()
							.append(getClassName())
							.append(": set Connection batch size to ")
							.append(driverCommitThreshold)
							.toString());
			    }
			}
		}
		}
		catch (Exception ex) {
			category.error(344, ex);
		}
		if(category.isDebug4On()){
		category.debug4(new StringBuffer()
                                    .append("Created  ")
                                    .append(getClassName())
                                    .append(" with thresholds set to: ")
                                    .append((this.threshold==INFINITE_BATCH_THRESHOLD)?"infinite":"default: "+this.threshold)
                                    .append("/")
                                    .append(driverCommitThreshold)
                                    .toString());
                }
	}

	/**
	 * Supplies batch procedures, the type executeBatch casts its registered procedures to.
	 */
	protected PrecompiledProcedureFactory getPrecompiledProcedureFactory() {
		return new BatchPreparedUpdateProcedureFactory();
	}
	
	/**
	 * Only logs; no batch state is reset here.
	 */
	public void begin() throws TransactionException {
		if (super.category.isDebug4On()) {
			super.category.debug4(new StringBuffer()
											.append("Pre prepare of the ")
											.append(getClassName())
											.toString());
		}
	}

	public void prepare() throws TransactionException {
		if (super.category.isDebug4On()) {
			super.category.debug4(new StringBuffer()
											.append("Post prepare of the ")
											.append(getClassName())
											.toString());
		}

		try {
			// Runs and commits whatever is still buffered below the threshold, so those rows reach
			// the database before the transaction completes.
			flush();  //force execution of the batch
		}
		catch (PersistenceException pe) {
			throw new TransactionException(pe);
		}
	}

	/**
	 * @see com.caldazo.db.jdbc.procedure.BatchPreparedUpdateProcedure
	 */
	protected void executeProcedure(PrecompiledProcedure procedure, Object[] values) throws PersistenceException {
		try {
			procedure.execute(connection, values);
		}
		catch (Exception exception) {
			String error = super.category.error(346,
																new Object[] {
																	procedure.getQuery(),
																	Arrays.asList(values)
																}, exception);

			// On failure every registered procedure is closed and pending is reset, dropping rows
			// batched but not yet executed, before the error is thrown.
			clearPreparedStatementsRegistry();

			throw new PersistenceException(error);
		}

		//each procedure is registered once, even when it holds several batched rows
		if(!proceduresToCommit.contains(procedure)) {
			proceduresToCommit.add(procedure);
		}

		if(category.isDebug4On()){
			category.debug4(new StringBuffer()
			.append("Added new row to batch prepared statement '")
			.append(procedure.getQuery())
			.append(", values - ")
			.append(Arrays.asList(values))
			.toString());
		}

		// pending is incremented for every row even with the infinite threshold, since the
		// increment is evaluated first; with 2500, the 2500th row triggers executeBatch, which
		// resets pending to 0.
		if ((++pending >= threshold) && (threshold != INFINITE_BATCH_THRESHOLD)) {
			if(category.isDebug3On()){
				category.debug3(getClassName() + ": executing batch based on threshold " + threshold);
			}
			executeBatch();
		}
	}

	/**
	 * Execute prepared batch.
	 */
	protected void executeBatch() throws PersistenceException {
		if (super.category.isDebug4On()) {
			super.category
					.debug4("Executing the Prepared Batch at " + pending);
		}

		// Stays false when nothing is registered or every statement is null, so an empty flush
		// does not commit.
		boolean commitNeeded = false;

		if (!proceduresToCommit.isEmpty()) {
			sortProcedures();

			Iterator procIterator = proceduresToCommit.iterator();
			BatchPreparedUpdateProcedure pcProcedure = null;

			while (procIterator.hasNext()) {
				pcProcedure = (BatchPreparedUpdateProcedure) procIterator.next();

				try {
					// A procedure without a statement is logged and skipped and does not by itself
					// make a commit needed.
					if (pcProcedure.getStatement() != null) {
						if (super.category.isDebug3On()) {
							super.category.debug3("Executing batch prepared statement: " + pcProcedure);
						}
		
						//sync the connection to not allow any commit inside batch drop
						synchronized (connection.getConnection()) {
							pcProcedure.getStatement().executeBatch();
						}

						//a commit is needed at the end
						commitNeeded = true;
					}
					else {
						category.error(383);
					}
				}
				catch (SQLException e) {
					category.error(
							333,
							new Object[] { e.getMessage() }, e);

					// Batches executed earlier in this loop are not committed by this method;
					// their procedures are closed along with the rest.
					clearPreparedStatementsRegistry();
					proceduresToCommit.clear();
					pending = 0;

					throw new PersistenceException(e);
				}
			}
		}

		// One commit after all statements have run, not one per statement.
		if (commitNeeded) {
			try {
				executeCommit();
			}
			catch (TransactionException ex) {
				String error = category.error(347, ex);
				throw new PersistenceException(error);
			}
		}

		// Logged before the clear below, so the counts still describe the executed batch.
		if (category.isDebug3On()) {
			category
					.debug3(new StringBuffer()
							.append(pending)
							.append(" rows were inserted by prepared batch using ")
							.append(proceduresToCommit.size())
							.append(" statements.")
							.toString());
		}

		proceduresToCommit.clear();
		pending = 0;
	}

	/**
	 * Commits the batch connection.
	 */
	public void executeCommit() throws TransactionException {
		if (super.category.isDebug4On()) {
			super.category.debug4("Committing the batch connection.");
		}

		try {
			// Locks the underlying connection so the commit cannot interleave with executeBatch.
			synchronized (connection.getConnection()) {
				connection.commit();
			}
                } catch (Exception e) {
			category.error(347, e);
			throw new TransactionException(e);
		}
	}

	/**
	 * Do nothing, the connection is committed when the batch is executed.
	 */
	public void commit() throws TransactionException {}

	/**
	 * Rolls back the batch connection.
	 */
	public void rollback() throws TransactionException {
		if (super.category.isDebug4On()) {
			super.category.debug4("Rolling back the batch connection.");
		}
		// Closing the registered procedures first drops rows that are still only batched.
		clearPreparedStatementsRegistry();
		try {
			synchronized (connection.getConnection()) {
				connection.rollback();
			}
		}
		catch (ConnectionException exception) {
			String error = super.category.error(335, exception);
			throw new TransactionException(error);
		}
	}

	/**
	 * Close the registered statement for this connection in this peer
	 */
	public void close() {
		// Closes registered procedures without executing them, so unflushed rows are dropped.
		clearPreparedStatementsRegistry();

		//mark and closes my members
		super.close();
	}

	public void flush() throws PersistenceException {
		if (super.category.isDebug4On()) {
			super.category.debug4(new StringBuffer()
											.append("Call to ")
											.append(getClassName())
											.append(" flush().")
											.toString());
		}

		// Unlike prepare, errors surface here as PersistenceException rather than
		// TransactionException.
		executeBatch();
	}

	/**
	 * Subclasses may sort the procedures before the batch is executed.
	 */
	protected void sortProcedures() {}
	
	/**
	 * Shared by the error, rollback and close paths: it closes each registered procedure, then
	 * empties the list and resets pending.
	 */
	private final void clearPreparedStatementsRegistry() {
		Iterator procIterator = proceduresToCommit.iterator();
		PrecompiledProcedure pcProcedure = null;
		while (procIterator.hasNext()) {
			pcProcedure = (PrecompiledProcedure) procIterator.next();
			pcProcedure.close();
		}
		proceduresToCommit.clear();
		pending = 0;
	}

	private String getClassName() {
		if (shortClassName == null) {
			String className = getClass().getName();
			// Uses the runtime class, e.g. OrderedPreparedBatchPeer for the subclass; a name
			// without a dot is kept whole because lastIndexOf returns -1.
			shortClassName = className.substring(className.lastIndexOf('.') + 1);
		}
		return shortClassName;
	}
}
