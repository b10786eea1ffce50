package com.caldazo.db.persist.peer.batch;

import com.caldazo.db.jdbc.connection.ConnectionException;
import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.relation.Query;
import com.caldazo.db.persist.ObjectDeletionException;
import com.caldazo.db.persist.ObjectModifiedException;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.peer.AbstractPeer;
import com.caldazo.db.persist.session.PersistentIterator;
import com.caldazo.db.persist.session.PersistentIteratorImpl;
import com.caldazo.db.persist.sql.dynamic.FormatDeleteSQL;
import com.caldazo.db.persist.sql.dynamic.FormatInsertSQL;
import com.caldazo.db.persist.sql.dynamic.FormatSelectSQL;
import com.caldazo.db.persist.sql.dynamic.FormatUpdateSQL;
import com.caldazo.transaction.common.TransactionException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * BatchPeer keeps a JDBC connection opened and the insert, update and
 * delete requests are collected in a batch of JDBC statements. The
 * statements are executed when the prepare or flush methods are called,
 * or when the number of pending statements reaches the threshold.
 *
 * The state of the batched statements executed in the database is only updated
 * when the transaction commits.
 */
public class BatchPeer extends AbstractPeer {

	/**
	 * Generates the appropriate SQL statements to insert an object into
	 * the database.
	 */
	protected FormatInsertSQL insert = null;

	/**
	 * Generates the appropriate SQL statements to delete an object from
	 * the database.
	 */
	protected FormatDeleteSQL delete = null;

	/**
	 * Generates the appropriate SQL statements to update an object from
	 * the database.
	 */
	protected FormatUpdateSQL update = null;

	/**
	 * Generates the appropriate SQL statements to select an object from
	 * the database.
	 */
	protected FormatSelectSQL select = null;

	/**
	 * The statement collecting the batched SQL statements.
	 */
	protected Statement statement = null;

	/**
	 * Keeps a pending count when executing in batch.
	 */
	protected int pending = 0;

	/**
	 * The number of pending statements that triggers a batch execution.
	 */
	protected int threshold = 2500;

	/**
	 * Creates a new BatchPeer instance with the specified
	 * connection and class descriptors.
	 */
	public BatchPeer (GenericConnection connection,
			PersistentClassDescriptors classDescriptors) {

		// Calls parent constructor
		super(connection, classDescriptors);

		insert = new FormatInsertSQL();
		delete = new FormatDeleteSQL();
		update = new FormatUpdateSQL();
		select = new FormatSelectSQL();
	}

	/**
	 * Creates a new BatchPeer instance with the specified
	 * connection, batch threshold and class descriptors.
	 */
	public BatchPeer (GenericConnection connection,
			int threshold, PersistentClassDescriptors classDescriptors) {

		// Creates the peer with the connection and class descriptors
		this(connection, classDescriptors);

		// Values below 2, including zero and negatives, become 2. The trigger tests ++pending ==
		// threshold and pending starts at 0, so a threshold of 0 or less would never fire and only
		// flush or prepare would run the batch.
		if (threshold < 2) threshold = 2;
		// The peer always holds a threshold of 2 or more, so the automatic execution happens after
		// at least two queued statements.
		this.threshold = threshold;
	}

	/**
	 * The method should be called exactly once by the transaction per
	 * peer, before any access to the other methods of the peer. In
	 * general, this call is used to setup transient state needed by
	 * the peers methods which should not be inserted into the database.
	 *
	 * @throws TransactionException If an error occurs in the preparation.
	 */
	public void begin()
		throws TransactionException {

		// Emits a debug message
		if (category.isDebug4On()) {
			category.debug4("Pre prepare of the BatchPeer.");
		}

		// This is the only place the batch statement is assigned. Insert, update and delete add to
		// this.statement, so calling them before begin dereferences null.
		try {
			// Retrieves the statement used for the batch
			this.statement = this.getStatement();
		} catch (PersistenceException exception) {
			// The PersistenceException is wrapped because the transaction contract only declares
			// TransactionException.
			throw new TransactionException(exception);
		}
	}

	/**
	 * The method should be called once per peer, before any exception
	 * occurs which can lead to a rollback. In general, this call is
	 * used to prepare the external resources which should be inserted
	 * into the external database.
	 *
	 * @throws TransactionException If an error occurs in the preparation.
	 */
	public void prepare() throws TransactionException {

		// Emits a debug message
		if (category.isDebug4On()) {
			category.debug4("Post prepare of the BatchPeer.");
		}

		// Sends everything still queued below the threshold before the transaction decides to
		// commit or roll back.
		try {
			// Executes the batch
			this.executeBatch();

		} catch (PersistenceException exception) {
			throw new TransactionException(exception);
		} finally {
			// The batch statement is closed whether or not the batch succeeded, so no batched
			// write can follow prepare. Commit and rollback close the same statement again.
			close(this.statement);
		}
	}

	/**
	 * Executes the batch statements.
	 *
	 * @throws PersistenceException
	 */
	protected void executeBatch()
		throws PersistenceException {

		// Emits a debug message
		if (category.isDebug4On()) {
			category.debug4("Executing the batch at " + this.pending);
		}

		// Pending is reset only after the batch has executed. A failing executeBatch leaves both
		// the queued statements and the counter as they were.
		try {
			// Executes the batch
			this.statement.executeBatch();
			this.statement.clearBatch();
			this.pending = 0;
		} catch (SQLException exception) {
			String error = category.error (333,
					new Object[] {this.statement.toString()}, exception);
			throw new PersistenceException(error);
		}
	}

	/**
	 * Updates an object in the database. If another process updates the same
	 * object before this method is called, this transaction most rollback
	 * and the process should be retried from the start.
	 *
	 * @param persistent an object to be updated in the database.
	 * @throws ObjectModifiedException if the persistent modified before the
	 * update can be commited.
	 * @throws PersistenceException if there is an error during the update.
	 */
	public void update(Object persistent)
		throws ObjectModifiedException, PersistenceException {

		// Process the update
		try {

			// The descriptor is looked up by the runtime class name, so a subclass needs its own
			// descriptor entry.
			String clazzName = persistent.getClass().getName();

			PersistentClassDescriptor descriptor =
				this.classDescriptors.lookupClassDescriptor(clazzName);

			// Creates special SQL to update that object's fields
			String sql = this.update.formatStatement(descriptor, persistent);

			// Emits a debug message
			if (category.isDebug4On()) {
				category.debug4("SQL Update statement: " + sql);
			}

			// Checks specified parameters
			if (null == sql || sql.length() == 0) {

				// When no SQL comes back, nothing is queued and pending is unchanged. Insert and
				// delete have no such check.
				return;
			}

			this.statement.addBatch(sql);
			// Equality works because executeBatch resets pending to 0. With threshold 2500, the
			// 2500th update sends all 2500 queued statements at once.
			if (++this.pending == threshold) {
				this.executeBatch();
			}

		// Catchs any exception and wrap it instead
		} catch (Exception exception) {
			// Every exception is wrapped here, including a PersistenceException from executeBatch
			// and runtime errors from the lookup or formatting.
			String error = category.error (336,
					exception);
			throw new PersistenceException(error);
		}
	}

	/**
	 * Deletes an object in the database. If another process updates the same
	 * object before this method is called, this transaction most rollback
	 * and the process should be retried from the start.
	 *
	 * @param persistent an object to be removed from the database.
	 * @throws ObjectDeletionException if the persistent modified before the
	 * delete can be commited.
	 * @throws PersistenceException if there is an error during the delete.
	 */
	public void delete (Object persistent)
		throws ObjectDeletionException, PersistenceException {

		// The lookup and formatting run outside the try, so their exceptions propagate unwrapped.
		// Only SQLException from addBatch is converted.
		String clazzName = persistent.getClass().getName();

		PersistentClassDescriptor descriptor =
			this.classDescriptors.lookupClassDescriptor(clazzName);

		// Creates special SQL to delete that object's fields
		String sql = this.delete.formatStatement(descriptor, persistent);

		// Emits a debug message
		if (category.isDebug4On()) {
			category.debug4("SQL Delete statement: " + sql);
		}

		try {
			this.statement.addBatch(sql);
			// The count is shared with insert and update, so mixed operations reach the threshold
			// together.
			if (++this.pending == threshold) {
				this.executeBatch();
			}
		} catch (SQLException exception) {
			String error = category.error (337,
					exception);
			throw new PersistenceException(error);
		}
	}

	/**
	 * Deletes an object from the database based on database deletion query tag.
	 *
	 * @param persistentClass an object to be removed from the database.
	 * @param queryName Deletion query tag
	 * @return Number of deleted rows
	 * @throws ObjectDeletionException Delete fails
	 * @throws PersistenceException General data persistent error
	 */
	public int delete(Class persistentClass, String queryName)
		throws ObjectDeletionException, PersistenceException {

		// Retrieves Relation descriptor from class
		PersistentClassDescriptor descriptor =
			classDescriptors.lookupClassDescriptor(persistentClass);

		// Lookups for the xml query tag
		Query queryObj =
			descriptor.getRelation().lookupQuery(queryName);

		// Checks for query
		if (queryObj == null) {
			// A missing query name is a caller error and is reported as IllegalArgumentException,
			// not as a persistence failure.
			String error =
				category.error (300,
								new Object[] {queryName});
			throw new IllegalArgumentException (error);
		}

		// Retrieves original deletion query
		String query = queryObj.getQuery();

		// Emits a debug message
		if (category.isDebug4On()) {
			category.debug4("Using SQL query - " + query);
		}

		// Executes the query
		Statement statement = null;
		// The number of rows that are affected by the query
		int amountDeleted = 0;

		// This delete is not batched. It runs immediately on its own statement, so it reaches the
		// database before any queued inserts, updates or deletes that have not yet hit the
		// threshold or been flushed.
		try {
			// Creates a statement for the query
			statement = super.getStatement();

			// The returned count is whatever the driver reports for the stored query.
			amountDeleted = statement.executeUpdate(query);

			if (category.isDebug4On()) {
				category.debug4("Deleted " + amountDeleted + " rows from database");
			}

		} catch (SQLException e) {
			String error =
				category.error( 352,
					new Object[] {query}, e);
			throw new ObjectDeletionException(error);
		} finally {
			// The per-query statement is always closed. The batch statement is left untouched.
			close(statement);
		}

		// Returns the rows affected by the query
		return amountDeleted;
	}

	/**
	 * Deletes an object from the database based on database deletion query tag.
	 *
	 * @param persistentClass an object to be removed from the database.
	 * @param queryName Deletion query tag
	 * @param values An array of values to set on query
	 * @return Number of deleted rows
	 * @throws ObjectDeletionException Delete fails
	 * @throws PersistenceException General data persistent error
	 */
	public int delete( Class persistentClass,
					   String queryName,
					   Object[] values)
		throws ObjectDeletionException, PersistenceException {

		// Retrieves Relation descriptor from class
		PersistentClassDescriptor descriptor =
			classDescriptors.lookupClassDescriptor(persistentClass);

		// Lookups for the xml query tag
		Query query =
			descriptor.getRelation().lookupQuery(queryName);

		// Checks for query
		if (query == null) {
			// A missing query name is a caller error and is reported as IllegalArgumentException.
			String error =
				category.error (300,
								new Object[] {queryName});
			throw new IllegalArgumentException (error);
		}

		// Retrieves original deletion query
		String sqlQuery = query.getQuery();

		// Retrieves parameters to set
		String attrs = query.getPreparedAttribues();

		// No attributes to set
		if (attrs == null || attrs.length() == 0) {

			// Emits a warning
			category.warn(384,
						   new Object[] {queryName});

		// There are attributes
		} else {

			// Sets the values as specified
			sqlQuery =
				formatParameterValues(attrs, sqlQuery, descriptor, values);
		}

		// Emits a debug message
		if (category.isDebug4On()) {
			category.debug4("Using SQL query - " + sqlQuery);
		}

		// Executes the query
		Statement statement = null;
		// The number of rows that are affected by the query
		int amountDeleted = 0;

		// This runs immediately and outside the batch, like the delete without values, so queued
		// statements have not been executed yet.
		try {
			// Creates a statement for the query
			statement = super.getStatement();

			amountDeleted = statement.executeUpdate(sqlQuery);

			if (category.isDebug4On()) {
				category.debug4("Deleted " + amountDeleted + " rows from database");
			}

		} catch (SQLException e) {
			String error =
				category.error( 352,
					new Object[] {query}, e);
			throw new ObjectDeletionException(error);
		} finally {
			close(statement);
		}

		// Returns the rows affected by the query
		return amountDeleted;

	}

	/**
	 * Inserts an object into the database.
	 *
	 * @param persistent an object to be stored in the database.
	 * @throws PersistenceException if there is an error during the insert.
	 */
	public void insert (Object persistent)
		throws PersistenceException {

		// Each insert is queued and only reaches the database at the threshold, on flush or on
		// prepare.
		String clazzName = persistent.getClass().getName();

		PersistentClassDescriptor descriptor =
			this.classDescriptors.lookupClassDescriptor(clazzName);

		// Creates special SQL to insert that object's fields
		String sql = this.insert.formatStatement(descriptor, persistent);

		// Emits a debug message
		if (category.isDebug4On()) {
			category.debug4("SQL Insert statement: " + sql);
		}

		try {

			this.statement.addBatch(sql);
			if (++this.pending == threshold) {
				// Equality works because executeBatch resets pending to 0. The 2500th queued
				// statement with the default threshold sends the whole batch.
				this.executeBatch();
			}
		} catch (SQLException exception) {
			String error = category.error (338,
					exception);
			throw new PersistenceException(error);
		}
	}

	/**
	 * Finds a particular object a returns it for this method.
	 *
	 * @param persistentClass a subclass of the Persistent class.
	 * @param id a unique identifier for the object to process.
	 * @return a persistent instance configured as specified.
	 * @throws PersistenceException if there is a problem retrieving.
	 */
	public Object get (Class persistentClass, long id)
		throws PersistenceException {

		String className = persistentClass.getName();

		PersistentClassDescriptor descriptor =
			this.classDescriptors.lookupClassDescriptor(className);

		// Creates a SQL to select any data fields from the table for the persistent object
		String sql = this.select.formatStatement(descriptor, id);

		// Emits a debug message
		if (category.isDebug4On()) {
			category.debug4("SQL select statement: " + sql);
		}

		PersistentIteratorImpl iter = null;
		Statement statement = null;

		// A get reads the database directly, so rows from queued but unexecuted statements are not
		// visible to it.
		try {
			// Creates a statement for the iteration
			statement = super.getStatement();

			// And executes the query returning the result set
			ResultSet rs = statement.executeQuery(sql);

			iter = new PersistentIteratorImpl(descriptor, rs);

			// At most one object is read. An empty array means no row matched the id, and null is
			// returned.
			Object[] objs = iter.getNext(1);

			// Null persistent object
			if (objs.length <= 0) {
				return null;
			}

			// The requested persistent object is the first in the array
			return objs[0];

		} catch (SQLException exception) {
			String error = category.error (355,
					new Object[] {sql}, exception);
			throw new PersistenceException(error);
		} finally {
			// The statement is closed here only when no iterator was built around its result set.
			// Otherwise it is left to the iterator handed to release.
			if (iter == null) {
				close(statement);
			}
			// Release is called in every case, including with a null iterator when the statement
			// or query failed.
			super.release(iter);
		}
	}

	/**
	 * Retrieves a singled set of results for the specified class and
	 * query identifier. The results should be returned as an array
	 * of objects.
	 *
	 * @param persistentClass The persistent class.
	 * @param queryName The identifier of the stored query.
	 * @return a set of rows as the result of the query.
	 * @throws PersistenceException if the query cannot be executed.
	 * @throws IllegalArgumentException if the identifier does not
	 *         exist or the number of attributes does not match that
	 *         expected for the class.
	 */
	public ResultSet find(Class persistentClass, String queryName)
		throws PersistenceException, IllegalArgumentException {

		// Retrieves Relation descriptor from class
		PersistentClassDescriptor descriptor =
			classDescriptors.lookupClassDescriptor(persistentClass);

		// Lookups for the xml query tag
		Query query =
			descriptor.getRelation().lookupQuery(queryName);

		// Checks for query
		if (query == null) {
			String error =
				category.error (300,
								new Object[] {queryName});
			throw new IllegalArgumentException (error);
		}

		// Retrieves original selection query
		String sqlQuery = query.getQuery();

		// Emits a debug message
		if (category.isDebug4On()) {
			category.debug4("Using SQL query - " + sqlQuery);
		}

		Statement statement = null;

		// The statement comes from the connection rather than the parent helper. On success it
		// stays open, because the returned ResultSet depends on it, and the caller owns both.
		try {
			// Creates a statement for the query
			statement = connection.getStatement();

			// And executes the query returning the result set
			return statement.executeQuery(sqlQuery);

		} catch (ConnectionException exception) {
			// No statement was obtained, so there is nothing to close.
			throw new PersistenceException (exception);
		} catch (SQLException exception) {
			// Only on a failed query is the statement closed here.
			close(statement);
			throw new PersistenceException (exception);
		}
	}

	/**
	 * Retrieves a singled set of results for the specified class and
	 * query identifier. The results should be returned as an array
	 * of objects.
	 *
	 * @param persistentClass The persistent class.
	 * @param queryName The identifier of the stored query.
	 * @param values An array of values to set on query
	 * @return a set of rows as the result of the query.
	 * @throws PersistenceException if the query cannot be executed.
	 * @throws IllegalArgumentException if the identifier does not
	 *         exist or the number of attributes does not match that
	 *         expected for the class.
	 */
	public ResultSet find(Class persistentClass,
		String queryName, Object[] values)
		throws PersistenceException {

		// Retrieves Relation descriptor from class
		PersistentClassDescriptor descriptor =
			classDescriptors.lookupClassDescriptor(persistentClass);

		// Lookups for the xml query tag
		Query query =
			descriptor.getRelation().lookupQuery(queryName);

		// Checks for query
		if (query == null) {
			// A missing query name is a caller error and is reported as IllegalArgumentException.
			String error =
				category.error (300,
								new Object[] {queryName});
			throw new IllegalArgumentException (error);
		}

		// Retrieves original selection query
		String sqlQuery = query.getQuery();

		// Retrieves parameters to set
		String attrs = query.getPreparedAttribues();

		// No attributes to set
		if (attrs == null || attrs.length() == 0) {

			// Emits a warning
			category.warn(384,
						   new Object[] {queryName});

		// There are attributes
		} else {

			// Sets the values as specified
			sqlQuery =
				formatParameterValues(attrs, sqlQuery, descriptor, values);

		}

		// Emits a debug message
		if (category.isDebug4On()) {
			category.debug4("Using SQL query - " + sqlQuery);
		}

		Statement statement = null;

		// On success the statement stays open behind the returned ResultSet, and the caller owns
		// both.
		try {
			// Creates a statement for the query
			statement = connection.getStatement();

			// And executes the query returning the result set
			return statement.executeQuery(sqlQuery);

		} catch (ConnectionException exception) {
			// No statement was obtained, so there is nothing to close.
			throw new PersistenceException (exception);
		} catch (SQLException exception) {
			// Only on a failed query is the statement closed here.
			close(statement);
			throw new PersistenceException (exception);
		}
	}

	/**
	 * Searches for objects corresponding to the set query,
	 * returning a simple iterator for the.
	 *
	 * @param persistentClass The persistent class.
	 * @param queryName The identifier of the stored query.
	 * @return a PersistentIterator instance with the results.
	 * @throws PersistenceException if the query cannot be executed.
	 */
	public PersistentIterator findPersistents(Class persistentClass,
											   String queryName)
		throws PersistenceException {

		// Retrieves Relation descriptor from class
		PersistentClassDescriptor descriptor =
			classDescriptors.lookupClassDescriptor(persistentClass);

		// Executes the query
		ResultSet rs =
			find(persistentClass, queryName);

		// Configures the query interation to the given persistent class
		return new PersistentIteratorImpl(descriptor, rs);

	}

	/**
	 * Searches for objects corresponding to the set query,
	 * returning a simple iterator for the.
	 *
	 * @param persistentClass The persistent class.
	 * @param queryName The identifier of the stored query.
	 * @param values An array of values to set on query
	 * @return a PersistentIterator instance with the results.
	 * @throws PersistenceException if the query cannot be executed.
	 */
	public PersistentIterator findPersistents( Class persistentClass,
													String queryName,
													Object[] values)
		throws PersistenceException {

		// Retrieves Relation descriptor from class
		PersistentClassDescriptor descriptor =
			classDescriptors.lookupClassDescriptor(persistentClass);

		// Executes the query
		ResultSet rs = find(persistentClass, queryName, values);

		// Configures the query interation to the given persistent class
		return new PersistentIteratorImpl(descriptor, rs);

	}

	/**
	 * If the peer releases resources, such as a factory which allocates the
	 * peer instances, this method is used to let the peer close all
	 * resources. It is called by the transaction manager after it the peer
	 * has been called in at least one persistent method. In general, it
	 * should only be used for operations which have no side-effect in the
	 * database. After the call the peers where assigned an error variable
	 * in the transaction, but all resources released in this method will
	 * not be rolled-back together with the other peers.
	 */
	public void release() {
		// Closes the peer connection
		close();
	}

	/**
	 * Closes the Peer liberating all the connection reources. Peers
	 * automatically close all the DataIterator instances, which are
	 * associated with it when it is itself closed by this method.
	 */
	public void close() {

		// Checks if there is a connection
		if (connection == null) {
			// A peer without a connection has nothing to release.
			return;
		}

		// Releases the connection back to the pool
		this.connection.release();
	}

	/**
	 * If the peer has updated objects which must be inserted in the
	 * database during the transaction processing, the changes should
	 * be inserted on a flush. The method does not commit the changes
	 * to permanent storage and they can be rolled back on the peers
	 * rollback method.
	 *
	 * @throws PersistenceException if there is a problem flushing.
	 */
	public void flush() throws PersistenceException {

		// Unlike prepare, flush keeps the batch statement open, so more writes may be queued
		// afterwards.
		this.executeBatch();
	}

	/**
	 * If the peer has side-effect operations, this method is called to
	 * let the peer commit the alterations made, before the transaction
	 * manager tries to call the commit the method on another peer which
	 * can rollback the changes.
	 *
	 * @throws TransactionException if there is a problem commiting.
	 */
	public void commit()
			throws TransactionException {

		// Emits a debug message
		if (category.isDebug4On()) {
			category.debug4("Committing the batch connection.");
		}

		// Commit does not execute the queued batch. Statements still pending at this point are not
		// sent by this method.
		try {
			// Commits the changes for the JDBC connection
			this.connection.commit();
		} catch (Exception exception) {
			String error = category.error (334,
					exception);
			throw new TransactionException(error);
		} finally {
			// The statement is closed even when the commit fails.
			close(this.statement);
		}
	}

	/**
	 * If the peer has side-effect operations made in the persistent
	 * storage and the transaction fails, this method is called to
	 * let the peer rollback the changes made side-effect operations,
	 * so that the state of the application stays unchanged.
	 *
	 * @throws TransactionException if there is a problem rolling back.
	 */
	public void rollback()
			throws TransactionException {

		// Emits a debug message
		if (category.isDebug3On()) {
			category.debug3("Rolling back the batch connection.");
		}

		// Rollback never executes the queued batch. It only rolls back what the connection has
		// already received.
		try {
			// rollbacks the changes for the JDBC connection
			this.connection.rollback();
		} catch (Exception exception) {
			String error = category.error (335,
					exception);
			throw new TransactionException(error);
		} finally {
			// The statement is closed even when the rollback fails.
			close(this.statement);
		}
	}
}
