package com.caldazo.persist.relational.peer.batch;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.sql.FormatException;
import com.caldazo.persist.ObjectDeletionException;
import com.caldazo.persist.ObjectModifiedException;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.BatchablePeer;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.relational.peer.prepared.PreparedPeer;
import com.caldazo.persist.relational.sql.FormatDeleteSQL;
import com.caldazo.persist.relational.sql.FormatInsertSQL;
import com.caldazo.persist.relational.sql.FormatSelectSQL;
import com.caldazo.persist.relational.sql.FormatUpdateSQL;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.ContentFactory;
import com.caldazo.persist.util.Contents;
import com.caldazo.persist.util.PersistentContents;
import com.caldazo.transaction.common.TransactionException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Collects insert, update and delete SQL as a JDBC batch on one statement, which prePrepare opens.
 * The batch is sent whenever the threshold is reached, and in postPrepare. Selects run on their
 * own statement, so rows still waiting in the batch are not yet written and a select cannot see
 * them.
 */
public class BatchPeer extends PreparedPeer implements BatchablePeer {

  /**
   * These formatters are shared by every call on this peer, and each call sets the relation before
   * it formats. Calls on one peer must therefore not overlap.
   */
  protected FormatInsertSQL insert = null;
  protected FormatDeleteSQL delete = null;
  protected FormatUpdateSQL update = null;
  protected FormatSelectSQL select = null;

  /**
   * Instance of <code>Statement</code>
   */
  protected Statement statement = null;
  
  /**
   * The number of pending statements in the batch.
   */
  protected int pending = 0;
  
  /**
   * The threshold of the pending statements, when this number
   * is reached, the statements are transfered to the DB.
   */
  protected int threshold = 2500;
  
  
  /**
   * Constructor for <code>BatchPeer</code>
   *
   * @param   conn  Instance of <code>GenericPoolConnection</code>
   * @param   argMapping  Instance of <code>PersistentMapping</code>
   */
  public BatchPeer(GenericPoolConnection conn, 
                   PersistentMapping argMapping) throws PeerException {
    super(conn, argMapping);
    
    this.insert = new FormatInsertSQL();
    this.delete = new FormatDeleteSQL();
    this.update = new FormatUpdateSQL();
    this.select = new FormatSelectSQL();
  }
  

  /**
   * @param threshold is the threshold of the pending statements in the batch.
   */
  public BatchPeer(GenericPoolConnection conn, int threshold,
                   PersistentMapping argMapping) throws PeerException {
    // The factory passes its threshold here, so a factory built without one gives 2500.
    this(conn, argMapping);

    // threshold adjustments...
    if (threshold < 2) 
    {
      threshold = 2;
    }
    this.threshold = threshold;    
  }
  
  
  /**
   * Gets a statement from the connection.
   *
   * @return a non null statement.
   */
  protected Statement getStatement() throws PersistenceException
  {
    try {
      return connection.getStatement();
    }
    catch(Exception exc) {
      category.error(143, exc);
      throw new PersistenceException(exc);
    }
  }
  
  
  // BatchablePeer methods *****************************************

  public void flushBatchPeer() {
  }
  
  /* 
   * Invoked prior to a batch transaction.  This setup method is responsible for
   * initializing resources that are needed for the transaction, and prepare
   * the batch statement.
   */
  public void prePrepare() throws PersistenceException {
    if (category.isDebug4On()) {
      category.debug4("Pre prepare of the BatchPeer.");
    }

    // insert, update and delete all add to this statement. They fail until this has run, and each
    // failure is wrapped in a PersistenceException.
    this.statement = getStatement();
  }
  
  /* 
   * Invoked immediately after the transaction, but before the commit of the
   * transaction.  The post method is responsible for cleaning up resources
   * acquired during the setup method, such as closing IO resources and
   * connections to persistent data stores.  The connection to the persistent
   * data store should be cleanly closed, but commit or rollback should
   * NOT be invoked.
   */
  public void postPrepare() throws PersistenceException {
    if (category.isDebug4On()) {
      category.debug4("Post prepare of the BatchPeer.");
    }
    
    // The statements still waiting, for example the last 300 of 2800 with a threshold of 2500, are
    // sent here. The statement is closed even if sending them fails.
    try {
      // Execute the batch...
      executeBatch();
    }
    finally {
      // Close the statement...
      close(this.statement);
    }
  }
    
  
  /**
   * Execute the batch, and evacuate to the DB.
   */
  protected void executeBatch() throws PersistenceException {
    if (category.isDebug4On()) {
      category.debug4("Executing the batch at " + this.pending);
    }

    try {
      // The batch is cleared and pending set to 0 only when this succeeds. After a failure both
      // keep their old state.
      this.statement.executeBatch();
      this.statement.clearBatch();
      this.pending = 0;
    }
    // propagate the exception...
    catch(SQLException exc) {
      if (category.isDebug4On()) {
        category.debug4("Failed to execute batch: "+this.statement.toString());
      }
      category.error(144, exc);
      throw new PersistenceException(exc);
    }
  }  


  /* Commit all of the changes, preparations, and modifications that have occurred
   * during the transaction.  After the commit, any resources acquired during the
   * transaction for use in the transaction should be closed.
   */
  public void commit() throws TransactionException {
    if (category.isDebug4On()) {
      category.debug4("Committing the batch connection.");
    }

    try {
      // The statement was already closed in postPrepare. Closing a JDBC Statement a second time
      // has no effect.
      this.connection.commit();
    }
    catch(Exception exc) {
      category.error(145, exc);
      throw new TransactionException(exc);
    }
    finally {
      close(this.statement);
    }
  }


  /* Invoke a rollback of all changes, preparations, and modifications that have occurred
   * during the transaction.  Any resources acquired during the transaction for use in the 
   * transaction should be closed.
   */
  public void rollback() throws TransactionException {
    if (category.isDebug4On()) {
      category.debug4("Rolling back the batch connection.");
    }

    try {
      // As in commit, the statement is closed whatever the outcome.
      this.connection.rollback();
    }
    catch(Exception exc) {
      category.error(146, exc);
      throw new TransactionException(exc);
    }
    finally {
      close(this.statement);
    }
  }

  
  // Peer extension methods *********************************************
  
  /**
   * Method update
   *
   * @param   argPersistent    an object of type Persistent
   * @param   content          an object of type Content
   * @exception PersistenceException on general persistence exception.
   */
  public void update(Persistent argPersistent, Content content) 
    throws ObjectModifiedException, PersistenceException 
  {
    try {
      String persis = argPersistent.getName();
      Relation etb  = registry.lookupRelation(persis);
      this.update.setRelation(etb);

      String sql = this.update.format(content);
      if (category.isDebug4On()) {
        category.debug4("Update statement:"+sql);
      }
      
      // A null or empty update is skipped and does not count toward the threshold. Delete and
      // insert add whatever the formatter returns.
      if ( null != sql && 0 != sql.length() ) {
        statement.addBatch(sql);
        this.pending++;
        // Equality is enough because executeBatch sets pending back to 0. With 2500, every 2500th
        // statement sends the batch.
        if (this.threshold == this.pending) 
        {
          executeBatch();
        }        
      }
    }
    catch(Exception exc) {
      // This also catches a failure while sending the batch, so the message names this content
      // even when an earlier statement in the batch failed.
      Object[] args = { content, exc.getMessage() };
      throw new PersistenceException(category.error(147, args));
    }
  }


  /**
   * Method delete
   *
   * @param   argPersistent    an object of type Persistent
   * @param   content          an object of type Content
   * @exception PersistenceException on general persistence exception.
   */
  public void delete(Persistent argPersistent, Content content) 
    throws ObjectDeletionException, PersistenceException
  {
    try {
      String persistName = argPersistent.getName();
      Relation etb  = registry.lookupRelation(persistName);
      this.delete.setRelation(etb);

      String sql = this.delete.format(content);
      if (category.isDebug4On()) {
        category.debug4(sql);
      }
      
      statement.addBatch(sql);
      this.pending++;
      if (this.threshold == this.pending) 
      {
        executeBatch();
      }        
    }
    catch(Exception exc) {
      Object[] args = { content, exc.getMessage() };
      throw new PersistenceException(category.error(148, args));
    }
  }

  /**
   * Method insert
   *
   * @param   argPersistent    an object of type Persistent
   * @param   content          an object of type Content
   * @exception PersistenceException on general persistence exception.
   */
  public void insert(Persistent argPersistent, Content content) 
    throws PersistenceException 
  {
    try {
      String persis = argPersistent.getName();
      Relation etb  = registry.lookupRelation(persis);
      this.insert.setRelation(etb);
      String sql = this.insert.format(content);
      if (category.isDebug4On()) {
        category.debug4(sql);
      }

      statement.addBatch(sql);
      this.pending++;
      if (this.threshold == this.pending) 
      {
        executeBatch();
      }        
    }
    catch(Exception exc) {
      exc.printStackTrace();
      Object[] args = { content, exc.getMessage() };
      throw new PersistenceException(category.error(149, args));
    }
  }



  /**
   * Method find
   *
   * @param   tableName        an object of type String
   * @return  an object of type Contents
   * @exception PersistenceException on general persistence handling exception.
   */
  public Contents find(String tableName) throws PersistenceException 
  {
    // find and reload both read the whole table again. Nothing is cached.
    return select(tableName);
  }
  
  /**
   * Method reload
   *
   * @param   tableName        an object of type String
   * @return  an object of type Contents
   * @exception PersistenceException on general persistence handling exception.
   */
  public Contents reload(String tableName) throws PersistenceException 
  {
    return select(tableName);
  }  
    
  /**
   * Performs the select of the Content beans on the given table.
   *
   * @param argTableName is the table name.
   * @exception PersistenceException if an error occurred.
   */
  protected Contents select(String argTableName) throws PersistenceException {
    // This runs at once, on a statement separate from the batch.
    try {
      Relation entity = registry.lookupRelation(argTableName);
      this.select.setRelation(entity);
      String sql = this.select.format();
      if (category.isDebug4On()) {
        category.debug4(sql);
      }
      ContentFactory cf = registry.getContentFactory(argTableName);
      return select(entity, sql, cf);
    }
    catch(FormatException exc) {
      Object[] arg = { argTableName, exc.getMessage() };
      throw new PersistenceException(category.error(150, arg));     
    }
  }
  
  
  /**
   * Performs the query and returns the set of Content within a
   * Content container (Contents).
   *
   * @param argRelation is the relation mapping (schema table mapping).
   * @param selectSQL is a non-null select query which can be executed.
   * @param argCF is a non-null ContentFactory which defines the set that
   * was returned.
   * @return a non-null Content container that may contain zero or more Content
   * beans.
   * @exception PersistenceException on any execution exception.
   */  
  protected Contents select(Relation argRelation, 
                            String selectSQL, 
                            ContentFactory argCF) 
    throws PersistenceException 
  {
    // A query with no rows gives this empty container, never null.
    Contents cons = new PersistentContents(); // a new collection...
    
    Statement stmt = getStatement();
    ResultSet rs = null;
    String failedFieldName = null;
    try {
      rs = stmt.executeQuery(selectSQL);
      ResultSetMetaData md = rs.getMetaData();
      int columnCount = md.getColumnCount();
      FieldDescriptor fd = null;
      
      while (rs.next()) {
        Content cons2 = argCF.makeContent();
        
        for(int jj=1; jj<=columnCount; jj++) {
          // The current column is kept so an error message can name it. A column the relation does
          // not describe is left out of the Content.
          failedFieldName = md.getColumnLabel(jj);
          fd = argRelation.lookup(failedFieldName);
          if(fd != null) {
            cons2.put(failedFieldName, fd.getTypedResult(rs));
          }
        }
        cons.add(cons2);
      }
    }
    catch(Exception exc) {
      // The message is "COL :: <sql>" when the failure happens at column COL. It is the SQL alone
      // when the failure happens before any column is read.
      Object[] args = { failedFieldName == null ? selectSQL : failedFieldName + " :: " + selectSQL, exc.getMessage() };
      throw new PersistenceException(category.error(151, args));
    }
    finally {
      // The result set is closed before its statement.
      close(rs);
      close(stmt);
    }
    
    return cons;
  }    
  
    
  /**
   * Closes the statement, if not null.
   */
  protected void close(Statement s) {
    // Null is allowed because the statement may never have been obtained. Errors are only logged,
    // so closing in a finally block cannot hide the exception that is already being thrown.
    if(s == null) return;
    try {
      s.close();
    }
    catch(SQLException se) {
      category.error(se);
    }
  }
  
 
  /**
   * Closes the result set, if not null.
   */
  protected void close(ResultSet rs) {
    if(rs == null) return;
    try {
      rs.close();
    }
    catch(SQLException se) {
      category.error(se);
    }
  }
        
}
