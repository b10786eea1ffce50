package com.caldazo.db.persist.peer;

import com.caldazo.transaction.common.ResourcePeer;
import com.caldazo.transaction.common.TransactionException;

//***********************************************************************************************************
// 				Services for controlling peer transactions						
//***********************************************************************************************************
/**
 * Defines the general services that JDBC Peer provides.
 * These services are: begin, prepare, release and close.
 * To implement this interface, you typically implement your own peer and
 * a factory class.
 * 
 * @see TransactionalPeerFactory
 * @see PersistentPeerFactory
 * @see ProceduralPeerFactory
 *
 */
//************************************************************************************************************
public interface TransactionalPeer extends ResourcePeer
{
  /**
   * Release a peer. This method returns a pooled Peer back to the pool. It does not close the underlying
   * JDBC Connection, allowing the Peer's connection to be reused. To completely shutdown the Peer and Connection, call the close
   * method.
   */
  public void release();


  /**
   * Close a peer and underlying JDBC Connection. This method closes the Peer and the underlying JDBC Connection to free
   * resources held open. In addition to closing the Peer, no further connections can be created and no further statements can be created.
   * To return a pooled Peer back to the pool, call the release method.
   */
  public void close(); 


  /**
   * Mark the beginning of a transaction. This method tells the Peer that a transaction is beginning. All changes made
   * after this point form an 'atomic' change to the database. Once the changes are committed, all
   * changes are made at the same time or none are made at all.
   *
   * @exception TransactionException Resource unable to start transaction. 
   */
  public void begin() throws TransactionException;


  /**
   * Indicate the completion of a transaction. This method should be called immediately after all of the SQL statements that
   * you want to apply to the database are processed.
   *
   * @exception TransactionException Resource unable to commit transaction.
   */
  public void prepare() throws TransactionException;
}
