package com.caldazo.db.persist.peer;

import com.caldazo.db.persist.ObjectDeletionException;
import com.caldazo.db.persist.ObjectModifiedException;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.session.PersistentIterator;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Defines the most general persistent services the Peer provides.
 * These services are: Update, Delete, Insert, Find, Get, and Flush.
 * To implement this interface, you typically implement your own peer
 * and
 * a factory class.
 * 
 * @see java.sql.Statement
 *
 */
//************************************************************************************************************
public interface PersistentPeer extends TransactionalPeer
{

  /**
   * Update an instance in the database.
   *
   * @param object The object to update.
   *
   * @exception ObjectModifiedException Thrown if the object cannot be updated because it was modified.
   * @exception PersistenceException Thrown due to a connection problem or because the object is not valid.
   */
  public void update(Object object) throws ObjectModifiedException, PersistenceException;

  public void delete(Object object) throws ObjectDeletionException, PersistenceException;

  /**
   * Removes instances of a certain class. Only instances with the specified condition are removed.
   *
   * @param clazz The class of the instances to be removed.
   * @param condition SQL condition for example "Where id = 5"
   *
   * @return The number of removed instances
   * @exception PersistenceException Thrown due to a connection problem.
   * @exception ObjectDeletionException Thrown if an object cannot be deleted.
   */
  public int delete(Class clazz, String condition) throws ObjectDeletionException, PersistenceException;

  /**
   * Removes instances of a certain class. Only instances with the specified condition are removed.
   *
   * @param condition SQL condition for example "Where clinica = <id>"
   * @param values Array of values. Values are formated in the query in order
   * @param clazz The class of the instances to be removed.
   *
   * @return The number of removed instances
   * @exception PersistenceException Thrown due to a connection problem.
   * @exception ObjectDeletionException Thrown if an object cannot be deleted.
   */
  public int delete(Class clazz, String condition, Object[] values) throws ObjectDeletionException, PersistenceException;

  /**
   * Insert an object into the database.
   *
   * @param object The object to add.
   *
   * @exception PersistenceException Thrown due to a connection problem or because the object is not valid.
   */
  public void insert(Object object) throws PersistenceException;

  /**
   * Find all objects of a specific class based on a specific condition.
   *
   * @param clazz The class to look for.
   * @param condition An SQL WHERE clause.
   *
   * @return A java.sql.ResultSet containing all the matching objects.
   * @exception PersistenceException Thrown due to a connection problem.
   */
  public ResultSet find(Class clazz, String condition) throws PersistenceException;

  /**
   * Find all objects of a specific class based on a specific condition.
   *
   * @param condition SQL condition for example "Where clinica = <id>"
   * @param values Array of values. Values are formated in the query in order
   * @param clazz The class to look for.
   *
   * @return A java.sql.ResultSet containing all the matching objects.
   * @exception PersistenceException Thrown due to a connection problem.
   */
  public ResultSet find(Class clazz, String condition, Object[] values) throws PersistenceException;
   

  /**
   * This returns a PersistentIterator instead of a ResultSet.
   * AbstractPeer.release(PersistentIterator) frees it and ignores null.
   */
  public PersistentIterator findPersistents(Class clazz, String condition) throws PersistenceException;

  /**
   * values are formatted into the condition in order, as for find(Class, String, Object[]).
   */
  public PersistentIterator findPersistents(Class clazz, String condition, Object[] values) throws PersistenceException;  

  /**
   * Retrieve a persistent object by means of its id.
   * 
   * @param clazz The class of the object
   * @param id A long value
   * 
   */
  public Object get(Class clazz, long id)
  throws PersistenceException;


  /**
   * Flush all changes to the database without transaction rollbak. This method updates the database to reflect the current
   * state of the Peer. In other words, changes are saved to the database without requiring a combitment.
   *
   * @exception PersistenceException Thrown due to a connection problem or a update failure.
   */
  public void flush() throws PersistenceException;


  /**
   * Get the underlying Connection.
   * This provides access to the JDBC objects
   * used by the Peer.
   * @return The underlying JDBC Connection.
   */
  public Connection getConnection();


  /**
   * Attempt to reconnect the underlying JDBC connection.
   * This can be used to repair stalled connections.
   * @return true if the connection was successfully re-established, false if not
   */
  public boolean reconnect();
}
