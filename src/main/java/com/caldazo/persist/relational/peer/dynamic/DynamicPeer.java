package com.caldazo.persist.relational.peer.dynamic;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.persist.ObjectDeletionException;
import com.caldazo.persist.ObjectModifiedException;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.relational.peer.batch.BatchPeer;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.util.Content;

/**
 * <b>R&ocirc;le:</b><br>
 * Same as the <code>BatchPeer</code>, but executes each insert, update and
 * delete statement immediately instead of adding it to a batch.
 *
 */
public class DynamicPeer extends BatchPeer {
  
  /**
   * Constructor for <code>DynamicPeer</code>
   *
   * @param   conn  Instance of <code>GenericPoolConnection</code>
   * @param   argMapping  Instance of <code>PersistentMapping</code>
   */
  public DynamicPeer(GenericPoolConnection conn, 
                     PersistentMapping argMapping)
    throws PeerException 
  {
    // Nothing is ever added to the batch, so threshold and pending stay unused.
    super(conn, argMapping);
  }
	

  // BatchablePeer methods *****************************************

  /* 
   * Invoked prior to a batch transaction.  This setup method is responsible for
   * initializing resources that are needed for the transaction, and prepare
   * the statement.
   */
  public void prePrepare() throws PersistenceException {
    if (category.isDebug4On()) {
      category.debug4("Pre prepare of the BatchPeer.");
    }

    // The statement is kept open from here until postPrepare, and every write in the transaction
    // uses it.
    this.statement = super.getStatement();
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
    // Only closes the statement. Each write was already executed when it was made, so there is
    // nothing to send, unlike in BatchPeer.
    if (category.isDebug4On()) {
      category.debug4("Post prepare of the BatchPeer.");
    }
    
    // Close the statement...
    super.close(this.statement);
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
        category.debug4(sql);
      }
      
      // A failure shows up on this call instead of at postPrepare. Null or empty SQL is not
      // filtered out as in BatchPeer.update. The row count is ignored, so an update that matches
      // no row is not reported.
      statement.executeUpdate(sql);
    }
    catch(Exception exc) {
      Object[] args = { content, exc.getMessage() };
      throw new PersistenceException(category.error(152, args));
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
      
      // The row count is ignored, so deleting a row that does not exist is not reported.
      statement.executeUpdate(sql);
    }
    catch(Exception exc) {
      Object[] args = { content, exc.getMessage() };
      throw new PersistenceException(category.error(153, args));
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

      // The insert runs at once, so a failure such as a duplicate key is reported on this call.
      statement.executeUpdate(sql);
    }
    catch(Exception exc) {
      Object[] args = { content, exc.getMessage() };
      throw new PersistenceException(category.error(154, args));
    }
  }


}
