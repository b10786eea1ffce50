/*
 * Buffers rows for prepared insert statements in memory and writes them to the database on a
 * separate writer thread, using two Batch objects that are exchanged between calling threads and
 * that writer. Callers add rows through persistPrepared; when a batch passes batchThreshold, or
 * when the Flusher timer fires, the filled batch is swapped for the one the writer has finished
 * and cleared, and DatabaseWriter binds each row, runs executeBatch per context and commits unless
 * forcedCommit is set. WriterThread owns the pooled write connection and the prepared statements
 * of every registered SpoolerContext, re-preparing them whenever it reallocates, refreshes or
 * recovers the connection, and it exits the JVM when recovery or a retried flush fails. The
 * constructor opens the session and schema, contexts are registered with
 * registerPersistenceContext, and start() must run before any persist, flush, commit or close
 * call, since those read the writer thread.
 */
package com.caldazo.persist.spooler;

import com.caldazo.jdbc.connection.ConnectionController;
import com.caldazo.jdbc.connection.ConnectionException;
import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.pool.PoolException;
import com.caldazo.jdbc.pool.PoolType;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.relation.dictionary.RelationException;
import com.caldazo.jdbc.relation.dictionary.Schema;
import com.caldazo.jdbc.relation.dictionary.SchemaBroker;
import com.caldazo.jdbc.relation.dictionary.SchemaNameSpace;
import com.caldazo.jdbc.session.Session;
import com.caldazo.jdbc.session.xml.SessionXMLReader;
import com.caldazo.jdbc.type.dictionary.TypeDescriptor;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.relational.oracle.AutoTableCreator;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.xml.sax.util.XMLReader;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import oracle.jdbc.OraclePreparedStatement;

/**
 * Public entry point; every batch-changing method is synchronized on the Spooler, so at most one
 * caller thread swaps batches at a time.
 */
public class Spooler {

  // data needed for statement creation
  private final ArrayList contextList = new ArrayList(5);
  /**
   * Maps each registered context to itself, so registering an equal context again returns the
   * first instance; contextList keeps registration order, which is also the order of identifiers.
   */
  private final HashMap contextMap = new HashMap();
  /*
   * provide reliable buffer operations. This buffer [and related synchronization stuff] is global for
   * entire Persistance component
   */
  final class Batch {
    /**
     * One list per context, indexed by the context identifier, which is the statementId callers
     * pass to persistPrepared.
     */
    Batch(int batchThreshold, SpoolerContext[] contexts) {
      this.batchThreshold = batchThreshold;
      persistenceContexts = contexts;
      if (persistenceContexts != null) {
        int nbContexts = persistenceContexts.length;
        preparedPool = new ArrayList[nbContexts];
        for (int i = 0; i < nbContexts; i++) {
          // The threshold is only split across contexts as an initial capacity, e.g. threshold 100
          // with 4 contexts gives 25 per list; the lists grow beyond it as needed.
          preparedPool[i] = new ArrayList(batchThreshold / nbContexts);
        }
      }
      else {
        // A null context array leaves the batch with no lists, so any addPreparedStatement on it
        // fails with an index error.
        preparedPool = new ArrayList[0];
      }
    }

    final SpoolerContext[] persistenceContexts;
    final int batchThreshold;

    /**
     * Total rows over all lists; reset only by clear().
     */
    int count = 0;
    final ArrayList[] preparedPool;

    /**
     * The values array is cloned (shallow copy), so the caller may reuse its array for the next
     * row.
     */
    final synchronized boolean addPreparedStatement(int preparedStatementId, Object[] values) {
      preparedPool[preparedStatementId].add(values.clone());
      // Overrun is reported only when the count exceeds the threshold: with threshold 100 the
      // 101st row returns true, so a full batch holds threshold + 1 rows.
      boolean overrun = ++count > batchThreshold;
      return overrun;
    }

    /**
     * Called by the writer before it hands the batch back to producers, so a returned batch is
     * always empty.
     */
    final void clear() {
      for (int i = 0; i < preparedPool.length; i++) {
        preparedPool[i].clear();
      }
      count = 0;
    }

    final SpoolerContext[] getPersistenceContexts() {
      return persistenceContexts;
    }
  }

  /**
   * The batch producers are currently filling; it is replaced on every swap with the batch the
   * writer has released.
   */
  private Batch currentBatch = null;

  /**
   * Binds buffered rows to the contexts' prepared statements and executes them; its methods are
   * also reused by the direct and select calls of Spooler.
   */
  final class DatabaseWriter {

    // performance optimizations
    final Time sqlTime = new Time(0);
    /**
     * The SQL date and time objects and the calendar are reused for every bind, so binding must
     * not run on two threads at once; flush and the direct calls lock this object for that reason.
     */
    final java.sql.Date sqlDate = new java.sql.Date(0);
    final Timestamp sqlTimestamp = new Timestamp(0);
    final Calendar calendar = new GregorianCalendar();

    /**
     * Holding this monitor keeps persistPreparedDirect and executeDirect from binding the same
     * statements mid-flush.
     */
    synchronized void flush(Batch batch, Connection connection, SpoolerContext[] pContexts) throws SQLException {
      if (trace.isDebug4On()) {
        trace.debug4("Flush objects: " + batch.count);
      }
      int cbRows = executePreparedStatements(batch, connection, pContexts);
      if (trace.isDebug2On()) {
        trace.debug2("Flush complete: objects: " + new Integer(cbRows));
      }
    }

    /**
     * Binds and batches every row context by context, runs executeBatch once per non-empty context
     * and returns the number of rows added.
     */
    private final int executePreparedStatements(Batch batch, Connection connection, SpoolerContext[] pContexts) throws SQLException {
      if (trace.isDebug2On()) {
        trace.debug2("Using prepared SQL statements...");
      }

      // insert records using prepared statements
      int nbPreparedRows = 0;

      for (int i = 0; i < batch.preparedPool.length; i++) {
        ArrayList arr = batch.preparedPool[i];
        // Contexts with no rows are skipped, so their statements are not executed at all.
        if (arr.size() == 0) {
          continue;
        }

        if (trace.isDebug4On()) {
          trace.debug4("Trying to insert " + batch.preparedPool[i].size() + " rows using a prepared Statement for persistence context " + pContexts[i]);
        }

        for (int j = 0; j < arr.size(); j++) {
          Object[] attrValues = (Object[]) arr.get(j);
          // The context type decides how a row is sent; only PREPARED_STATEMENT rows are bound and
          // counted, other unknown types are silently dropped.
          switch (pContexts[i].getContextType()) {
            case SpoolerContext.INVALID_STATEMENT:
              throw new IllegalStateException("Invalid statement type" + pContexts[i].getContextType());
            case SpoolerContext.PREPARED_STATEMENT: // insert
              appendInsertToBatch(pContexts[i], attrValues);
              ++nbPreparedRows;
              break;
            case SpoolerContext.CALLABLE_STATEMENT: // callable
              throw new UnsupportedOperationException("Callable statements are not supported yet");
            default:
              break;
          }
        } // loop over records

        // Each context's rows go to the database in one executeBatch call.
        PreparedStatement insertStatement = pContexts[i].getInsertPreparedStatement();
        insertStatement.executeBatch();
      } // loop over prepared Statements

      if (nbPreparedRows > 0) {
        // The commit covers every context of the batch at once; with forcedCommit set the rows
        // stay uncommitted until Spooler.commit() or rollback().
        if (!config.forcedCommit) {
          connection.commit();
        }
        if (trace.isDebug2On() && nbPreparedRows > 0) {
          trace.debug2(nbPreparedRows + " objects were inserted using Prepared SQL statements" + ((config.forcedCommit) ? "." : " and committed."));
        }
      }
      return nbPreparedRows;
    }

    /**
     * Binds one row's values in order and returns the statement so the caller can either add it to
     * a batch or execute it at once.
     */
    private final PreparedStatement appendInsert(SpoolerContext pContext, Object[] valuesToAdd) throws SQLException {
      PreparedStatement pStmt = pContext.getInsertPreparedStatement();
      int index = 0;
      for (index = 0; index < valuesToAdd.length; index++) {
        try {
          setPreparedStatementParam(pStmt, pContext, index, valuesToAdd[index]);
        } catch (SQLException ex) {
          Object[] param = { new Integer(index),
                             valuesToAdd[index],
                             pContext.getInsertPreparedStatementStr()
          };
          trace.error(72, param, ex);
          // on numeric overflow/underflow, fall back to 0 and continue.
          String excode = ex.getMessage();
          // Only these two exact driver messages trigger the fallback: the parameter is rebound as
          // Integer 0, e.g. an overflowing value at index 2 leaves parameter 3 bound to 0 while
          // the other values are kept.
          if ("Overflow Exception".equals(excode) || "Underflow Exception".equals(excode)) {
            try {
              setPreparedStatementParam(pStmt, pContext, index, new Integer(0));
              continue;
            } catch(SQLException exx) {
              trace.error(exx);
            }
          }
          // Any other failure, or a failed fallback, aborts the row and propagates to the flush.
          throw ex;
        }
      }
      return pStmt;
    }

    /**
     * Binding and addBatch fail separately so the log shows which step broke (message 72 for a
     * value, 73 for addBatch).
     */
    private final void appendInsertToBatch(SpoolerContext pContext, Object[] valuesToAdd) throws SQLException {
      PreparedStatement pStmt = appendInsert(pContext, valuesToAdd);
      try {
        pStmt.addBatch();
      } catch (SQLException ex) {
        Object[] param = { pContext.getInsertPreparedStatementStr() };
        trace.error(73, param, ex);
        throw ex;
      }
    }

    /**
     * Converts one Java value to the JDBC setter chosen by the column's TypeDescriptor.
     */
    private final void setPreparedStatementParam(PreparedStatement pStmt, SpoolerContext pContext, int varIndex, Object valueToAdd) throws SQLException {
      // JDBC parameters are 1-based, so value index 0 becomes parameter 1.
      int stmtIndex = varIndex + 1;
      TypeDescriptor typeDescriptor = pContext.getInsertTypeDescriptor(varIndex);
      // NULL validation
      if (valueToAdd == null) {
        int code = typeDescriptor.getTypeSQLCode();
        // Null values take the column's SQL type, except that TIMESTAMP nulls are sent with the
        // DATE code.
        if (code == Types.TIMESTAMP) { // TIMESTAMP nulls are bound as DATE
          code = Types.DATE;
        }
        pStmt.setNull(stmtIndex, code);
        return;
      }

      try {
        switch (typeDescriptor.getTypeSQLCode()) {
          // VARCHAR accepts any object through toString, while CHAR below requires a Character.
          case Types.VARCHAR: // 12
            pStmt.setString(stmtIndex, valueToAdd.toString());
            break;
          case Types.CHAR: // 1
            pStmt.setString(stmtIndex, ((Character) valueToAdd).toString());
            break;
          // Date-like columns require a java.util.Date; its milliseconds are copied into the
          // reused SQL object and bound with the shared calendar.
          case Types.TIMESTAMP:
            sqlTimestamp.setTime(((Date) valueToAdd).getTime());
            pStmt.setTimestamp(stmtIndex, sqlTimestamp, calendar);
            break;
          case Types.DATE:
            sqlDate.setTime(((Date) valueToAdd).getTime());
            pStmt.setDate(stmtIndex, sqlDate, calendar);
            break;
          case Types.TIME:
            sqlTime.setTime(((Date) valueToAdd).getTime());
            pStmt.setTime(stmtIndex, sqlTime, calendar);
            break;
          // NULL, NUMERIC and FLOAT column types are rejected outright rather than bound.
          case Types.NULL:
            throw new IllegalStateException("NULL data type is not supported");
          case Types.NUMERIC: // 2
            throw new IllegalStateException("Numeric data type is not supported");
          // Numeric columns accept any Number and narrow it: a Long of 3000000000 bound to an
          // INTEGER column becomes -1294967296.
          case Types.INTEGER: // 4
            pStmt.setInt(stmtIndex, ((Number) valueToAdd).intValue());
            break;
          case Types.BIGINT:
            pStmt.setLong(stmtIndex, ((Number) valueToAdd).longValue());
            break;
          case Types.FLOAT: // 6
            throw new IllegalStateException("Float data type is not supported");
          case Types.REAL: // 7
            pStmt.setFloat(stmtIndex, ((Number) valueToAdd).floatValue());
            break;
          case Types.DOUBLE: // 8
            pStmt.setDouble(stmtIndex, ((Number) valueToAdd).doubleValue());
            break;
          // DECIMAL requires an actual BigDecimal; an Integer here causes a ClassCastException.
          case Types.DECIMAL:
            pStmt.setBigDecimal(stmtIndex, (BigDecimal) valueToAdd);
            break;
          case Types.SMALLINT:
            pStmt.setShort(stmtIndex, ((Number) valueToAdd).shortValue());
            break;
          // Unknown type codes throw an Error, which is not a SQLException and so escapes the
          // flush retry in WriterThread.run.
          default:
            throw new Error("!!! Unsupported JDBC Data type supplied to Precompiled Procedure :" + typeDescriptor.getTypeSQLCode());
        } // end switch
      } // end class cast check
      catch (ClassCastException ex) {
        // A value of the wrong Java class is reported as an Error naming the column type and the
        // value.
        trace.error(ex);
        throw new Error("Check adapter implementation:  Invalid format of data supplied to SQM: type is " + typeDescriptor.getTypeName() + ", value = " + valueToAdd);
      }
    } // setPreparedStatementParam
  } // nested dbwriter class


  // ---------------------- dbwriter thread -------------
  final class WriterThread extends Thread {

    /**
     * Holds the writer-side state: the batch it has released for producers, the batch handed to
     * it, its pooled connection and the contexts whose statements are prepared on that connection.
     */
    final DatabaseWriter writer = new DatabaseWriter();
    final CTLogger trace;
    Batch toRelease;
    /**
     * Set by a producer's swap and taken by waitForBatchToWrite; null means nothing waits to be
     * written.
     */
    Batch toProcess = null;
    GenericPoolConnection allocatedConnection;
    SpoolerContext[] pContexts;
    /**
     * Milliseconds of the last successful allocation, used to decide when the connection is due
     * for a refresh.
     */
    long connectionReallocated = 0;

    /**
     * The initial batch is stored as already released, so the first producer swap returns at once
     * without waiting.
     */
    WriterThread(Spooler persistence, Batch batch, SpoolerContext[] pContexts) {
      super(Spooler.this.name + "Persistence:writer");
      this.toRelease = batch;
      this.trace = persistence.trace;
      // Cloned so that later registrations, which build new arrays, are picked up only through a
      // batch's context array.
      this.pContexts = pContexts.clone();
    }


    /**
     * Hands the previously written batch back to producers, then blocks until a new batch arrives
     * or the spooler is closed.
     */
    Batch waitForBatchToWrite(Batch released) {
      synchronized (this) {
        if (released != null) {
          if (trace.isDebug4On()) {
            trace.debug4("Exchange freed batch with session");
          }
          // Clearing happens before publishing, so a producer never receives a batch with old
          // rows.
          released.clear();
          toRelease = released;
          // Wakes a producer blocked in swap waiting for toRelease.
          notify(); // notify that batch is free
        }
        // wait for the next batch containing objects to write
        if (toProcess == null && trace.isDebug4On()) {
          trace.debug4("Waiting for batch to process");
        }
        // Waits in 10-second slices; interrupts are ignored, and isClosed is rechecked on every
        // wake.
        while (toProcess == null && !isClosed) {
          try {
            wait(10000); // wait for batch to process

          } catch (Exception ex) {
          }
          // A refresh requested by commit() is carried out here on the writer thread, which owns
          // the connection, and only while it is idle.
          if (attemptRefresh) {
            if (!allocateConnection(false, true)) {
              recoverConnection();
            }
            attemptRefresh = false;
          }
        }

        if (trace.isDebug4On()) {
          trace.debug4("Processing new batch");
        }
        // Returns null only when closed with nothing pending; a batch handed over before close is
        // still returned and written.
        Batch processing = toProcess;
        toProcess = null; //  mark current batch as unavialable
        return processing;
      } // end sync
    } // wait for batch to write

    /**
     * Writer loop: each iteration releases the previous batch, takes the next one, ensures a
     * connection and flushes it.
     */
    public void run() {
      try {
        Batch batch = null;
        // A connection is secured before the first wait; recoverConnection exits the JVM if none
        // can be obtained.
        if (!allocateConnection(false)) {
          recoverConnection();
        }
        while (true) {
          // Passing the batch just written releases it to producers; on the first pass nothing is
          // released.
          batch = waitForBatchToWrite(batch);
          if (batch == null) { // the spooler is closed
            // Closing rolls back anything uncommitted on the connection and returns it to the pool
            // before the thread ends.
            releaseAllocatedConnection();
            return;
          }
          try {
            if (!allocateConnection(false)) {
              recoverConnection();
            }
            // prepare the statements of contexts registered after start
            for (int i = pContexts.length; i < batch.persistenceContexts.length; i++) {
              // Contexts only ever get appended, so indexes beyond the writer's old count are
              // exactly those registered after start; their statements are prepared on the current
              // connection.
              batch.persistenceContexts[i].setInsertPreparedStatement(allocatedConnection.getConnection().prepareStatement(batch.persistenceContexts[i].getInsertPreparedStatementStr()));
            }
            // From here on the writer uses the batch's array, which covers every registered
            // context.
            pContexts = batch.persistenceContexts;
            writer.flush(batch, allocatedConnection.getConnection(), pContexts);

          } catch (SQLException ex) {
            trace.error(ex); // Batch marked as processed aswell!
            // Recovery discards the old connection with a rollback and re-prepares statements, so
            // the retry below resends the whole batch, which is still intact because it is cleared
            // only on release.
            recoverConnection();
            // now try to flush again
            try {
              writer.flush(batch, allocatedConnection.getConnection(), pContexts);
            } catch (SQLException ex1) {
              trace.error(ex1);
              // A second failure marks the spooler as failed so close() returns at once, then the
              // JVM exits.
              isFailed = true;
              trace.fatal(69);
              // just stop the whole jvm
              System.exit(1);
            }
          }
        } // for all batches

      } catch (Exception ex) {
        // Any other exception, including the Errors thrown while binding, ends the JVM.
        trace.fatal(ex);
        System.exit(1);
      }

    }

    /**
     * Non-blocking exchange used by the timed flush: if the writer still holds its batch, the
     * caller gets its own batch back and keeps filling it.
     */
    Batch tryToSwap(Batch processBatch) {
      if (trace.isDebug4On()) {
        trace.debug4("Send new batch for processing");
      }


      synchronized (this) {
        // toRelease is null while the writer is busy with the previous batch.
        if (toRelease == null) { // old batch is still not written
          if (trace.isDebug4On()) {
            trace.debug4("Failed to flush, old batch is still processed");
          }
          return processBatch;
        }
        // set new batch for processing
        toProcess = processBatch;
        Batch written = toRelease;
        toRelease = null;
        notify(); // wake the writer for processing new batch
        return written;
      }
    }

    /**
     * Blocking exchange: waits until the writer has released a batch, hands over the new one and
     * returns the released, cleared batch.
     */
    Batch swap(Batch processBatch) {
      if (trace.isDebug4On()) {
        trace.debug4("Send new batch for processing");
      }

      Batch written;
      synchronized (this) {
        boolean hasCongestion = false;
        if (toRelease == null) {
          hasCongestion = true;
        }
        // Waits in 10-second slices because a lost notify would otherwise block the caller for
        // good; interrupts are ignored.
        while (toRelease == null) {
          try {
            wait(10000); // wait for batch to process

          } catch (Exception ex) {
          }
        }
        if (trace.isDebug4On() && hasCongestion) {
          trace.debug4("Not congested anymore");
        }
        // set new batch for processing
        written = toRelease;
        toRelease = null;
        toProcess = processBatch;
        notify(); // wake the writer for processing new batch
      }
      return written;

    }

    /**
     * A refreshConnection of 0 disables refreshing.
     */
    boolean isTimeToRefreshConnection() {
      if (config.refreshConnection == 0) {
        return false;
      }
      // With refreshConnection 60000 and the connection allocated 61 seconds ago, this returns
      // true.
      return System.currentTimeMillis() - connectionReallocated > config.refreshConnection;
    }

    /**
     * Safe to call with no connection; otherwise rolls back, clears each known context, closes and
     * releases the pooled connection.
     */
    void releaseAllocatedConnection() {
      if (allocatedConnection == null) {
        return;
      }
      // allocated connection will be closed by anyway,
      // just rollback to reset it
      Connection sql = allocatedConnection.getConnection();
      try {
        // Rollback errors are ignored because the connection is being discarded anyway.
        sql.rollback();
      } catch (SQLException ex) {
      }
      for (int i = 0; i < pContexts.length; i++) {
        pContexts[i].clear();
      }
      // The field is nulled afterwards so the next allocation always fetches a fresh connection.
      allocatedConnection.close();
      allocatedConnection.release();
      allocatedConnection = null;
    }

    /**
     * Returns true when an existing connection may be kept, otherwise allocates a new one and
     * reports whether that worked.
     */
    boolean allocateConnection(boolean force, boolean refresh) {
      if (!config.forcedCommit) {
        // reuse connection if processing continious
        if (allocatedConnection != null && !force && !isTimeToRefreshConnection()) {
          return true;
        }
      }
      else {
        // With forcedCommit, uncommitted rows live on this connection, so force is not consulted
        // and it is replaced only when a refresh is due and requested through commit().
        if (allocatedConnection != null) {
          // no need in refreshing...
          if (!isTimeToRefreshConnection()) {
            return true;
          }
          // refresh must be performed by connection owner
          if (!refresh) {
            // A due refresh is postponed until commit() requests it.
            return true;
          }
        }
      }
      // must allocate new connection
      return allocateConnection();
    }

    boolean allocateConnection(boolean force) {
      return allocateConnection(force, false);

    }

    /**
     * Always discards the current connection first, then takes a new one from the write pool and
     * prepares every known context's insert statement on it.
     */
    boolean allocateConnection() {
      releaseAllocatedConnection();
      // get new connection
      try {
        // A pool failure returns false so callers can run recoverConnection.
        allocatedConnection = session.getConnection(PoolType.write);
      } catch (PoolException ex) {
        trace.error(ex);
        return false;
      }
      // recretate prepared statements, if required.
      try {
        Connection sql = allocatedConnection.getConnection();
        // prepare statements
        for (int i = 0; i < pContexts.length; i++) {
          // Statements belong to a connection, so every reallocation prepares them again.
          PreparedStatement st = sql.prepareStatement(pContexts[i].getInsertPreparedStatementStr());
          pContexts[i].setInsertPreparedStatement(st);
        }
      } catch (SQLException ex) {
        trace.error(ex);
        releaseAllocatedConnection(); // releases connection and closes brokenstatements
        return false;
      }
      // Set only after all statements are prepared, so a failed allocation does not reset the
      // refresh clock.
      connectionReallocated = System.currentTimeMillis();
      return true;
    }

    /**
     * Retries allocation recoveryAttempts times, sleeping recoverySleep before each try, e.g. 3
     * attempts of 5000 ms give about 15 seconds before the JVM exits; with 0 attempts it exits at
     * once.
     */
    void recoverConnection() {
      for (int i = 0 ; i < config.recoveryAttempts; i++) {
        // try to get database connection and allocate statements
        long until = System.currentTimeMillis() + config.recoverySleep;
        Object[] args = new Object[1];
        args[0] = new Date(until); // now + recovery sleep
        trace.trace(70, args);
        for (long sleep =  until - System.currentTimeMillis(); sleep > 0; sleep = until - System.currentTimeMillis()) {
          try {
            Thread.sleep(sleep);
          } catch (InterruptedException ex) {
            // go out and repeat
          }
        }
        // now try to get connection
        if (allocateConnection(true)) {
          return; // connection allocated
        }
      }
      // All attempts failed; the process is stopped rather than left without a writer.
      trace.trace(71);
      // just stop the whole jvm
      System.exit(1);
    }

    /**
     * Runs on the caller's thread; it only sets the flag and wakes the writer, which refreshes
     * when it next waits idle.
     */
    final synchronized void requestRefresh() {
      attemptRefresh = true;
      notify();
    }

    /**
     * Read and written only while holding the WriterThread monitor.
     */
    boolean attemptRefresh = false;
  } // nested class WriterThread

  /**
   * Returns the instance already registered for an equal context; a new context gets the next
   * identifier, which callers then pass as statementId.
   */
  @SuppressWarnings("unchecked")
  public final synchronized SpoolerContext registerPersistenceContext(SpoolerContext pContext) {
    SpoolerContext found = (SpoolerContext) contextMap.get(pContext);
    if (found != null) {
      return found;
    }
    contextMap.put(pContext, pContext);
    // Identifiers start at 0 and rise with each registration, so they match the context's position
    // in contextList and in each batch's lists.
    pContext.setIdentifier(lastContextId++);
    contextList.add(pContext);
    if (writer != null) {
      SpoolerContext[] contextsArray = (SpoolerContext[]) contextList.toArray(new SpoolerContext[contextList.size()]);
      // Registration after start is allowed only while no rows are pending, because the new
      // batches would drop them.
      if (currentBatch.count > 0) {
        throw new RuntimeException("Batch is already processed");
      }
      // The first swap hands the writer an empty batch with the full context array so it prepares
      // the new statements; the second swap blocks until the writer has released that batch, which
      // then becomes currentBatch, so the new context is usable on return.
      currentBatch = new Batch(config.batchThreshold, contextsArray);
      // transfer the new batch to working session
      writer.swap(currentBatch); // replace old batch with new one
      // and wait until the writer has taken its contexts
      currentBatch = writer.swap(new Batch(config.batchThreshold, contextsArray));
    }
    return pContext;
  }

  public Session getSession() {
    return session;
  }


  /**
   * Supplies batchThreshold, flushSleep, forcedCommit, refresh and recovery timings and the
   * session file.
   */
  private final SpoolerParams config;

  public SpoolerParams getConfig() {
    return config;
  }
  //

  public final void start() {
    // Must run once, after the constructor; both batches share one context array, and the writer's
    // batch starts as released.
    SpoolerContext[] contextsArray = (SpoolerContext[]) contextList.toArray(new SpoolerContext[contextList.size()]);
    currentBatch = new Batch(config.batchThreshold, contextsArray);
    Batch writerBatch = new Batch(config.batchThreshold, contextsArray);
    this.writer =  new WriterThread(this, writerBatch, contextsArray);
    this.writer.start();
    // With flushSleep of 0 or less no timer runs, and rows are written only on overrun or explicit
    // flushes.
    if (config.flushSleep > 0) {
      this.flusher.start();
    }
  }

  // -------------------------

  protected final CTLogger trace;
  /**
   * Opened in the constructor from config.sessionFile; supplies the write pool for the writer and
   * for getConnection.
   */
  protected final Session session;
  /**
   * Schema named after the data source user; holds the relations that addRelation and TableCreator
   * work on.
   */
  private final Schema schema;

  /**
   * Any failure to read or parse the session file is logged and rethrown, so construction fails.
   */
  private Session openSession(String resource) {
    try {
      InputStream inputStream = XMLReader.open(resource);
      SessionXMLReader sessionXMLReader = new SessionXMLReader();
      sessionXMLReader.parse(inputStream);
      return sessionXMLReader.getSessionXMLBroker().getSession();
    } catch (Exception ex) {
      trace.error(ex);
      throw new RuntimeException(ex);
    }
  }

  /**
   * Returns a separate pooled connection, not the writer's one, so its work is independent of
   * batched rows.
   */
  public GenericPoolConnection getConnection() throws PoolException {
    return session.getConnection(PoolType.write);
  }

  private Schema getSchema() {
    try {
      // The schema namespace is taken from the data source's user name.
      String tableSpace = session.getConnectionDataSource().getUser();
      SchemaNameSpace nameSpace = SchemaNameSpace.getNameSpace(tableSpace);
      Schema schema = (Schema) SchemaBroker.getSchemaBroker().lookup(nameSpace);
      // If no schema is registered for the namespace, an empty new one is used.
      if (schema == null) {
        schema = new Schema(nameSpace);
      }
      return schema;
    } catch (Exception ex) {
      trace.error(ex);
      throw new RuntimeException(ex);
    }

  }

  /**
   * Runs TableCreator through its ConnectionController base; any failure is logged and rethrown as
   * a RuntimeException.
   */
  private void createTables() {
    TableCreator tableCreator = new TableCreator(this);
    try {
      tableCreator.execute();
    } catch(Exception ex) {
      trace.error(ex);
      throw new RuntimeException(ex);
    }
  }
  protected final String name;
  /**
   * Minimal PersistentMapping that only exposes schema relations to AutoTableCreator; metadata,
   * register and unregister do nothing.
   */
  final class TableCreator extends ConnectionController implements PersistentMapping {
    final AutoTableCreator creator;
    final Schema schema;
    TableCreator(Spooler persistence) {
      super(persistence.session, persistence.trace);
      this.schema = persistence.schema;
      try {
        this.creator = new AutoTableCreator(this);
      } catch (Exception ex) {
        trace.error(ex);
        throw new RuntimeException(ex);
      }
    }
    /**
     * Validates every relation of the schema on the given pooled connection, not only newly added
     * ones.
     */
    public void run(GenericPoolConnection connection) throws ConnectionException {
      try {
        creator.setGenericConnection(connection);
        for (Iterator it = schema.getRelations().iterator(); it.hasNext();) {
          String name = (String)it.next();
          creator.validate(name);
        }
      } catch (Exception ex) {
        trace.error(ex);
        throw new ConnectionException(ex);
      }
    }
    /**
     * Lookup failures are turned into null for the creator.
     */
    public Relation lookupRelation(String name) {
      try {
        return schema.lookup(name);
      } catch (Exception ex) {
        return null;
      }
    }
    public PersistentDescriptor lookupMetaData(String configurationName) {
      return null;
    }
    public void register(PersistentDescriptor dce) throws PersistenceException {
    }
    public PersistentDescriptor unregister(String configurationName) throws PersistenceException {
      return null;
    }
  }
  /**
   * Order matters: name is set before the flusher, whose thread name uses it, and trace before
   * openSession and getSchema, which log through it.
   */
  public Spooler(String name, SpoolerParams config) {
    this.name = name;
    this.flusher = new Flusher();
    this.trace = LoggingManager.getAdapterLogger(getClass(),  this.name + "Persistence");
    this.config = config;
    this.session = openSession(config.sessionFile);
    this.schema = getSchema();
  }

  public Relation getRelation(String name) {
    return this.schema.lookup(name);

  }

  public Relation lookupRelation(String name) {
    return this.schema.lookup(name);
  }

  /**
   * Position of the name in the schema's relation iteration, e.g. relations a, b, c give 2 for c;
   * unknown names throw RelationException.
   */
  public int getRelationIndex(String name) throws RelationException {
    Iterator it = schema.getRelations().iterator();
    int index = 0;
    while (it.hasNext()) {
      String rel = (String)it.next();
      if (rel.equals(name)) {
        return index;
      }
      index++;
    }
    throw new RelationException("Unknown relation: " + name);
  }


  /**
   * Add relations that are instanctiated programatically 
   * @param relations the relations.
   */
  public void addRelations( Relation [] relations ) {
    // A failure stops the loop; relations added before it stay in the schema, and no tables are
    // created here.
    try {
      for(int i = 0; i < relations.length; ++i) {
        relations[i].setSchemaNameSpace(this.schema.getSchemaNameSpace());
        schema.add( relations[i] );
      }
    }
    catch(RelationException ex) {
      // Only the message of the RelationException is kept.
      throw new RuntimeException(ex.getMessage());
    }
    
    
  }

  /**
   * Add one relation that is instanctiated programatically and create into database
   * @param relation the relation.
   */
  public void addRelation( Relation relation ) {
    // Each relation gets this schema's namespace before it is added.
    try {
      relation.setSchemaNameSpace(this.schema.getSchemaNameSpace());
      schema.add( relation );
    }
    catch(RelationException ex) {
      throw new RuntimeException(ex.getMessage());
    }
    try
    {
      // Creates tables after adding; an add failure skips this step.
      createTables();
    }
    catch(Exception ex) {
      trace.error(ex);
      throw new RuntimeException("Failed to create relation " + relation.getRelationName() + ": " + ex.getMessage());
    }
  }  

  // this is flipping batch data.. should be synced
  public final synchronized void persistPrepared(int statementId, Object[] values) {
    // Same as persistPreparedData; both hold the Spooler monitor.
    persistPreparedData(statementId, values);
  }

  /**
   * Queues one row for the context with this identifier; it is written later by the writer thread.
   */
  public final synchronized void persistPreparedData(int statementId, Object[] values) {
    if (trace.isDebug4On()) {
      trace.debug4("Adding the following values to prepared/callable statement " + statementId);
      for (int i = 0; i < values.length; i++) {
        trace.debug4("      --- " + values[i] + " ---");
      }
    }
    // The value count must equal the statement's bind variable count; the context is read from the
    // writer, so start() must have run.
    if (writer.pContexts[statementId].getInsertPreparedStmtVarNum() != values.length) {
      throw new IllegalStateException("Number of arguments mismatch for" + writer.pContexts[statementId].getInsertPreparedStatementStr() + " ==> " + values.length);
    }
    boolean full = currentBatch.addPreparedStatement(statementId, values);
    if (full) {
      // Blocks until the writer has released its previous batch, then returns with an empty batch
      // to fill.
      flush();
      // Records the size-triggered flush so the Flusher waits a full flushSleep after it before
      // its next timed flush.
      synchronized(flusher.lastFlushed) {
        flusher.lastFlushed.setTime(System.currentTimeMillis());
      }
    }


  }

  
  /**
   * This method stores information about insert into database directly
   * It substitute model at which information stored and than flushed into database by another  thread.
   * @param values
   * @param statementId
   */
  public final synchronized void persistPreparedDirect(int statementId, Object[] values) throws SQLException{
    
      // Writes one row immediately, bypassing the batch, so rows still waiting in currentBatch may
      // reach the database after this one.
      if (writer.pContexts[statementId].getInsertPreparedStmtVarNum() != values.length) {
          throw new IllegalStateException("Number of arguments mismatch for" + writer.pContexts[statementId].getInsertPreparedStatementStr() + " ==> " + values.length);
        }
    
    try {
      // DatabaseWriter.flush is synchronized on this same object, so the bind and execute below
      // cannot interleave with a flush.
      synchronized (writer.writer) { // the writer thread binds the same statement while it flushes
        // Uses the writer's connection and statement, so the row is committed together with
        // batched rows, by the writer or by commit().
        PreparedStatement st = writer.writer.appendInsert(writer.pContexts[statementId], values);
        int nr = st.executeUpdate();
        // this code needed to send batch to oracle
        if (oracleBatching) {
          ((OraclePreparedStatement) st).sendBatch();
        }

        if (trace.isDebug4On()) {
          trace.debug4(nr + " records were processed by " + writer.pContexts[statementId].getInsertPreparedStatementStr() );
        }
      }
    }
    catch (SQLException ex) {      
      trace.error(ex);
      throw ex;
    }
    
  }
  
  /**
   * Executes the context's statement with whatever parameters are currently bound; the sql
   * argument is used only for the trace message.
   */
  public final synchronized void executeDirect(int statementId, String sql) throws SQLException{
    try {
      synchronized (writer.writer) { // the writer thread may flush the same statement
        PreparedStatement st = 
          writer.pContexts[statementId].getInsertPreparedStatement();
        st.execute();
        if (oracleBatching) {
          ((OraclePreparedStatement) st).sendBatch();
        }
        if (trace.isDebug4On()) {
          trace.debug4("Executed statement " + sql);
        }
      }
    }
    catch (SQLException ex) {
      trace.error(ex);
      throw ex;
    }
    
  }
  /**
   * Pending rows are written first so the query on the writer's connection can see them.
   */
  public final synchronized ResultSet executeSelect(int statementId, Object[] param) {
    flush2(); // do flush
    try {
      SpoolerContext pContext = writer.pContexts[statementId];
      PreparedStatement statement =  pContext.getInsertPreparedStatement();
      for (int i = 0; i < param.length; i++) {
        // Parameters are bound with the same type rules as inserts.
        writer.writer.setPreparedStatementParam(statement, pContext, i, param[i]);
       }
       // The result set belongs to the context's statement, so executing that statement again
       // closes it.
       return statement.executeQuery();
    } catch (SQLException ex) {
      trace.error(ex);
      throw new RuntimeException(ex);
    }
  }

  /**
   * One swap when the batch is empty, two when it has rows: the second blocks until the writer has
   * released the batch sent by the first, so on return every queued row has been written, e.g.
   * with 5 rows pending both swaps run.
   */
  public final synchronized void flush2() {
    int n = currentBatch.count;
    currentBatch = writer.swap(currentBatch);
    if (n > 0) {
      currentBatch = writer.swap(currentBatch);
    }
  }

  /**
   * Rows are written and then committed on the writer's connection from the caller's thread.
   */
  public final synchronized void commit() {
    flush2(); // send batch of data
    // The refresh request lets the writer replace an aged connection right after a commit, when no
    // uncommitted work is on it.
    try {
      // now commit everything written.
      writer.allocatedConnection.commit();
      // mark connection age
      writer.requestRefresh();
    } catch (Exception ex) {
      trace.error(ex);
      throw new RuntimeException(ex);
    }
  }

  public final synchronized void rollback() {
    // Without forcedCommit the writer has already committed the flushed rows, so this rollback
    // does not undo them.
    flush2(); // send batch of data
    try {
      // now roll back everything written.
      writer.allocatedConnection.rollback();
    } catch (Exception ex) {
      trace.error(ex);
      throw new RuntimeException(ex);
    }
  }

  /** schedule SpoolerObject write according to the defined session properties <br>
   * Objects will be processed at most flushSeconds <br>
   * Session record amount processed [most] of batchThreshold
   */
  public final synchronized void flush() {
    // Hands the batch over without waiting for it to be written; an empty batch is not swapped.
    if (currentBatch.count > 0) {
      currentBatch = writer.swap(currentBatch);
    }
  }

  /**
   * Writes every pending row the same way as flush2, then stops the writer and the timer.
   */
  public final synchronized void close() {
    // After a failed flush the writer is exiting the JVM, so nothing more is attempted.
    if (isFailed) {
      return;
    }
    int n = currentBatch.count;
    currentBatch = writer.swap(currentBatch);
    if (n > 0) {
      currentBatch = writer.swap(currentBatch);
    }
    // stop the flusher and the writer, which releases its connection
    isClosed = true;
    // Wakes the writer so its wait loop sees isClosed, returns null and releases the connection.
    synchronized (writer) {
      writer.notify();
    }
  }

  /**
   * Used by the Flusher; never blocks, and keeps filling the same batch when the writer is busy.
   */
  public final synchronized void tryflush() {
    if (currentBatch.count > 0) {
      currentBatch = writer.tryToSwap(currentBatch); // swap, if possible
    }
  }

  // ------------ some data --------------
  private WriterThread writer = null;
  /**
   * Started by start() only when flushSleep is positive; it stops when isClosed is set.
   */
  private final Flusher flusher;
  /**
   * Set by the writer thread just before exiting the JVM, hence volatile.
   */
  private volatile boolean isFailed = false;
  /**
   * Read by the writer and Flusher threads without the Spooler monitor, hence volatile.
   */
  private volatile boolean isClosed = false;
  private boolean oracleBatching = false;
  /**
   * Next identifier to assign; it also equals the number of registered contexts.
   */
  private int lastContextId = 0;
  @SuppressWarnings("unchecked")
  private final class Flusher extends Thread {
    /**
     * Time of the last size-triggered flush, 0 until one happens; guarded by its own monitor
     * because persistPreparedData and this thread both use it.
     */
    final Timestamp lastFlushed = new Timestamp(0);
    Flusher() {
      super(Spooler.this.name + "Flusher");
    }
    public void run() {
      while (!isClosed) {
        // Each cycle sleeps at least flushSleep and then tries a non-blocking flush.
        long sleepUntil = System.currentTimeMillis() + config.flushSleep;
        long sleepTime = config.flushSleep;
        while(sleepTime > 0) {
          try {
            Thread.sleep(sleepTime);
            synchronized(lastFlushed) {
              // After a size-triggered flush the deadline moves to lastFlushed plus flushSleep:
              // with flushSleep 1000, waking at 1000 with lastFlushed 700 sleeps on until 1700,
              // then the remaining time is 0 and the loop ends.
              if(lastFlushed.getTime() > 0) {
                // sleep on until flushSleep after the last size-triggered flush
                sleepUntil = lastFlushed.getTime() + config.flushSleep;
                sleepTime = sleepUntil - System.currentTimeMillis();
              }
              else {
                // No size-triggered flush has happened, so the timed flush runs right after the
                // first sleep.
                lastFlushed.setTime(0);
                break;
              }
            }
          }
          catch (InterruptedException ex) {
            // An interrupted sleep resumes for the time left until the deadline.
            sleepTime = sleepUntil - System.currentTimeMillis();
          }
        }
        // If the writer is still busy, the rows stay in the current batch until the next cycle or
        // an overrun.
        Spooler.this.tryflush();
      }
    }
  }

}
