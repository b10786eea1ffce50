package com.caldazo.persist.relational.peer.prepared;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.expression.Expression;
import com.caldazo.jdbc.extension.DriverExtensionManager;
import com.caldazo.jdbc.procedure.BatchPreparedUpdateProcedure;
import com.caldazo.jdbc.procedure.ParameterFinder;
import com.caldazo.jdbc.procedure.PrecompiledProcedure;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.BatchablePeer;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.relational.procedure.ProcedureType;
import com.caldazo.persist.relational.procedure.Procedures;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.ContentFactory;
import com.caldazo.persist.util.Contents;
import com.caldazo.persist.util.PersistentContents;
import com.caldazo.transaction.common.TransactionException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This ADBModel peer makes use of precompiled prepared statements for the batch operations
 * of an ADBModel persistence.
 */
public class
        PreparedBatchPeer
        extends PreparedPeer
        implements BatchablePeer {

    /**
     * Category log bloc.
     */
    protected static final CTLogger category = LoggingManager.getLogger(PreparedBatchPeer.class);

    /**
     * Each time an insertion is done, this private field is incremented.
     * When it reaches <code>PreparedBatchPeer.threshold</code>, the Peer automatically executes the batch
     * and commits the connection.
     */
    private int pending = 0;

    /**
     * This private field is set before the ADBModel peer starts processing data.
     */
    private int threshold = PreparedBatchPeerFactory.DEFAULT_BATCH_THRESHOLD;

    /**
     * Number of procedure inserted before driver actual commit
     */
    private int driverCommitThreshold = PreparedBatchPeerFactory.DEFAULT_BATCH_THRESHOLD;

    /**
     * List of all the procedures which are to commit.
     */
    protected final List proceduresToCommit = new ArrayList();

    /**
     * @param con     the connection where to store the data
     * @param mapping the persitent mapping information for the tables
     *                This new <code>PreparedBatchPeer</code> uses the default thresholds.
     * @throws com.caldazo.persist.peer.PeerException
     */
    public PreparedBatchPeer(GenericPoolConnection con, PersistentMapping mapping) throws PeerException {
        super(con, mapping);
        // this is a folder for batch prepared statements
        super.registry = new PreparedBatchManager(mapping);
        category.debug4(
                new StringBuffer()
                        .append("Created PreparedBatchPeer() with thresholds set to default:")
                        .append(this.threshold)
                        .append("/")
                        .append(this.driverCommitThreshold)
                        .toString());
    }

    /**
     * @param con                  the connection where to store the data
     * @param commitThreshold      the number of rows added to the batch before it is executed and committed;
     *                             values below 2 are raised to 2.
     * @param driverCommitThreshold is the default JDBC batch size set at JDBC driver level
     * @param mapping              the persitent mapping information for the tables
     * @throws com.caldazo.persist.peer.PeerException
     */
    public PreparedBatchPeer(GenericPoolConnection con, int commitThreshold, int driverCommitThreshold, PersistentMapping mapping)
            throws PeerException {
        super(con, mapping);

        // this is a folder for batch prepared statements
        super.registry = new PreparedBatchManager(mapping);
        // The commit threshold is at least 2, so a value of 0 or 1 becomes 2.
        if (commitThreshold < 2)
            this.threshold = 2;
        else
            this.threshold = commitThreshold;

        // The driver threshold is at least 1. It is only pushed to the driver when above 1, so 1
        // leaves the connection's default batch size unchanged.
        if (driverCommitThreshold <= 0)
            this.driverCommitThreshold = 1;
        else
            this.driverCommitThreshold = driverCommitThreshold;

        //Manage driver specific feature as row blocking factor
        try {
            DriverExtensionManager dem = connection.getDriverExtensionManager();
            if (dem != null) {
                if (category.isDebug4On()) {
                    category.debug4(
                            new StringBuffer()
                                    .append("PreparedBatchPeer: Connection initial default batch size is : ")
                                    .append(dem.getConnectionDefaultBatchSize(this.connection))
                                    .toString());
                }
                if (this.driverCommitThreshold > 1) {
                    dem.setConnectionDefaultBatchSize(this.connection, this.driverCommitThreshold);
                    if (category.isDebug4On()) {
                        category.debug4(
                                new StringBuffer()
                                        .append("PreparedBatchPeer: set Connection batch size to ")
                                        .append(this.driverCommitThreshold)
                                        .toString());
                    }
                }
            }
        } catch (Exception e) {
            category.error(e); // if exception only log it
        }
        //End manage driver specific feature

        category.debug4(
                new StringBuffer()
                        .append("Created PreparedBatchPeer() with thresholds set to: ")
                        .append(this.threshold)
                        .append("/")
                        .append(this.driverCommitThreshold)
                        .toString());
    }

    public void prePrepare() throws PersistenceException {
        if (super.category.isDebug4On())
            super.category.debug4("Pre prepare of the PreparedBatchPeer.");
    }

    public void postPrepare() throws PersistenceException {
        if (super.category.isDebug4On())
            super.category.debug4("Post prepare of the PreparedBatchPeer.");
    }

    /**
     * Method used for this <code>Peer</code> when falling in the case of a select.
     * Do not forget that there is no prepared insertion statement when using this method.
     *
     * @return see <code>GenericPoolConnection.getStatement()</code>.
     */
    protected Statement getStatement() throws PersistenceException {
        try {
            return this.connection.getStatement();
        } catch (Exception t) {
            super.category.error(143, t);
            throw new PersistenceException(t);
        }
    }

    /**
     * Specialised version of the Prepared peer for batch prepared statement insertion.
     */
    protected void modify(String persistentName, Content content, ProcedureType ptype)
            throws PersistenceException {
        // The content goes into the shared finder and takes the same batched path as deletions.
        // Only ptype decides which statement the row is added to.
        super.finder.setDataContent(content);
        delete(persistentName, ptype, super.finder);
    }

    /**
     * Adds a row to the batch prepared statement of the procedure type, with the values
     * of the given finder: the rows of <code>modify</code> and the deletions by filter.
     */
    protected void delete(String persistentName, ProcedureType ptype, ParameterFinder finder)
            throws PersistenceException {
        Procedures procedures = this.registry.lookup(persistentName);
        PrecompiledProcedure procedure = procedures.lookup(ptype);
        // Statements are cached per persistent name and procedure type. The first use builds and
        // registers one, and later calls reuse it.
        if (procedure == null) { // procedure has never been registered
            // create and register
            Expression expression = ptype.build(persistentName, builder);
            procedure = this.registry.getUpdateProcedure(expression, this.connection);
            procedures.add(ptype, procedure);
            if (category.isDebug3On())
                category.debug3(
                        new StringBuffer()
                                .append("PreparedBatchPeer created and registered new procedure:")
                                .append(procedure.getQuery())
                                .toString());
        }
        try {
            procedure.setGenericConnection(this.connection);
            procedure.execute(finder);
            // A procedure is listed once however many rows it holds. The list keeps first-use
            // order, which executeBatch follows unless sortProcedures reorders it.
            if (!this.proceduresToCommit.contains(procedure))
                this.proceduresToCommit.add(procedure);

            if (category.isDebug4On())
                category.debug4(
                        new StringBuffer()
                                .append("Added new row to batch prepared statement '")
                                .append(procedure.getQuery())
                                .append("':")
                                .append(ptype.getName())
                                .append(" : ")
                                .append(persistentName)
                                .append(" : ")
                                .append(finder)
                                .toString());
            // pending counts rows across all statements, not per statement. With a threshold of
            // 10, the tenth row of any mix executes every listed batch and commits.
            this.pending++;
            if (this.pending >= this.threshold)
                executeBatch();

        } catch (Exception t) {
            // Any failure, including one from an executeBatch started just above, drops every
            // cached statement. It is then rethrown with the name, type and message.
            category.error(t);
            clearPreparedStatementsRegistry();
            Object[] params = {persistentName, ptype.getName(), t.getMessage()};
            throw new PersistenceException(category.error(138, params));
        }
    }

    protected
    Contents
    select(
            String persistentName,
            ProcedureType ptype,
            ParameterFinder extraParams)
            throws PersistenceException {
        return super.select(persistentName, ptype, extraParams);
    }// select

    /**
     * Each query runs on its own Statement, which is closed in the finally block together with the
     * result set.
     */
    protected
    Contents
    select(
            Relation relation,
            String query,
            ContentFactory contentFactory)
            throws PersistenceException {
        Contents contents = new PersistentContents();

        // Obtaining the statement sits outside the try, so its failure is thrown before there is
        // anything to close.
        Statement selectStmt = getStatement();
        ResultSet result = null;
        try {
            result = selectStmt.executeQuery(query);
            ResultSetMetaData rsmeta = result.getMetaData();
            int columnCount = rsmeta.getColumnCount();
            FieldDescriptor fdesc = null;
            String columnLabel = null;
            while (result.next()) {
                Content content = contentFactory.makeContent();
                // insert into content all columns
                for (int i = 1; i <= columnCount; i++) {
                    columnLabel = rsmeta.getColumnLabel(i);
                    fdesc = relation.lookup(columnLabel);
                    // Only columns whose label is found in the relation are copied, keyed by that
                    // label. Other columns are ignored.
                    if (fdesc != null) {
                        content.put(columnLabel, fdesc.getTypedResult(result));
                    }
                }
                contents.add(content);
            }
        } catch(Exception t) {
            Object[] parms = {query, t.getMessage()};
            throw new PersistenceException(super.category.error(151, parms));
        } finally {
            close(result);
            close(selectStmt);
        }
        return contents;
    }// select

    /**
     * This method is used to commit the latest insert into the series of
     * prepared statements.
     */
    protected void executeBatch() throws PersistenceException {
        // This executes every listed statement in list order, then commits once. With an empty
        // list nothing runs and nothing is committed, but the counter is still reset.
        if (super.category.isDebug4On())
            super.category.debug4("Executing the Prepared Batch at " + this.pending);

        BatchPreparedUpdateProcedure pcProcedure = null;
        boolean doCommit = false;
        if (!this.proceduresToCommit.isEmpty()) {
            // Procedure ordering takes place here. if required
            sortProcedures();
            Iterator procIterator = this.proceduresToCommit.iterator();
            while (procIterator.hasNext()) {
                pcProcedure = (BatchPreparedUpdateProcedure)procIterator.next();
                try {
                    // execute the statements
                    if (pcProcedure.getStatement() != null) {
                        // This is the same monitor used by executeCommit and rollback, so batch
                        // execution, commit and rollback on one JDBC connection never interleave.
                        synchronized (connection.getConnection()) {
                            pcProcedure.getStatement().executeBatch();
                            doCommit = true;
                        }
                    } else {
                        // should not happen, we have just registered it
                        throw new Error("Inconsistency: Batch Prepared Statement should not be null");
                    }
                } catch(SQLException e) {
                    // On an SQL failure the registry, the list and the counter are reset so the
                    // next batch starts empty. No commit is attempted for statements already
                    // executed in this loop.
                    this.category.error(144, e);
                    // registry may have been tainted by unknown value(s)
                    // clear it
                    clearPreparedStatementsRegistry();
                    this.proceduresToCommit.clear();
                    this.pending = 0;
                    throw new PersistenceException(e);
                }
            }
        }
        // A commit happens only if at least one statement was executed.
        if (doCommit) {
            try {
                executeCommit();
            } catch (TransactionException ex) {
                this.category.error(ex);
                throw new PersistenceException(ex);
            }
        }

        if (this.category.isDebug3On())
            this.category.debug3(
                    new StringBuffer()
                            .append(this.pending)
                            .append(" rows were inserted by prepared batch using ")
                            .append(this.proceduresToCommit.size())
                            .append(" statements.")
                            .toString());
        // The reset comes only after a successful commit. If executeCommit throws, the list and
        // the counter are left as they were.
        this.proceduresToCommit.clear();
        this.pending = 0;
    }

    /**
     * Commit the connection.
     */
    public void executeCommit() throws TransactionException {
        if (super.category.isDebug4On())
            super.category.debug4("Committing the PreparedBatchPeer connection.");
        try {
            // The commit is done under the connection's monitor. The finally block calls close(),
            // which in this class releases nothing.
            synchronized (this.connection.getConnection()) {
                this.connection.commit();
            }
        } catch(Exception t) {
            super.category.error(145, t);
            throw new TransactionException(t);
        } finally { // close the connection
            this.close();
        }
    }

    /**
     * This implementation of the <code>PreparedBatchPeer</code>,
     * when requested to <code>commit()</code>,is ignored.
     * You MUST go through the <code>PreparedBatchPeer.flushBatchPeer()</code>
     * method for flushing the remaining batched (INSERT) prepared statements.
     *
     * @see #flushBatchPeer()
     */
    public void commit() throws TransactionException {
        // commit() never writes anything. Rows reach the database only when the threshold is
        // reached or through flushBatchPeer.
        if (super.category.isDebug4On())
            super.category.debug4("Call to PreparedBatchPeer commit. Ignored.");
    }

    public void rollback() throws TransactionException {
        if (super.category.isDebug4On())
            super.category.debug4("Rolling back the batch connection.");
        try {
            // The rollback is done under the same monitor as batch execution and commit.
            synchronized (this.connection.getConnection()) {
                this.connection.rollback();
            }
        } catch(Exception t) {
            super.category.error(146, t);
            throw new TransactionException(t);
        } finally { // close the connection
            this.close();
        }
    }

    public void close() {
        // nothing to release here
    }

    protected void close(Statement statement) {
        if (statement == null)
            return;
        try {
	    	statement.close();
        } catch(SQLException e) {
        	super.category.error(e);
	    }
    }// close
    
    protected void close(ResultSet rs) {
        if (rs == null)
            return;
        try {
            rs.close();
        } catch(SQLException e) {
            super.category.error(e);
        }
    }// close

    /**
     * This must be called to execute and commit rows left below the threshold. It is final so the
     * flush path cannot be changed.
     */
    public final void flushBatchPeer() throws PersistenceException {
        if (super.category.isDebug4On())
            super.category.debug4("Call to PreparedBatchPeer flushBatchPeer().");
        executeBatch();
    }

    private final void clearPreparedStatementsRegistry() {
        if (super.category.isDebug4On())
            super.category.debug4("PreparedBatchPeer is resetting all its Prepared Statements...");
        try {
            // A failure while clearing is only logged, so the exception the caller sees is the
            // original one.
            this.registry.clear(); // destroy all prepared statements
        } catch(Exception ex) {
            this.category.error(ex);
        }
    }

    /**
     * This method might be overriden by inherited classes to sort the procedures
     * according to the specified constraints.
     */
    protected void sortProcedures() {
        // Do nothing - implement hook
    }
}
