package com.caldazo.db.persist.peer;

import com.caldazo.db.jdbc.procedure.StoredProcedure;
import com.caldazo.db.persist.PersistenceException;

import java.sql.Array;
import java.sql.Connection;
import java.util.Map;

/**
 * Defines the general procedural services the Peer provides.
 * These services are: create arrays from Java, and execute stored procedures.
 * To implement this interface, you typically implement your own peer and
 * a factory class.
 * 
 * @see java.sql.Statement
 *
 */
//************************************************************************************************************
public interface ProceduralPeer extends TransactionalPeer {
  /**
   * Return a procedure object, so that values can bound, and then the call
   * executed.
   *
   */
  public StoredProcedure getStoredProcedure(String storedProcedureName) throws PersistenceException;

  /**
   * Turn a Java object into an array to be used in a stored procedure call.
   *
   * @param typeName The procedure-specific name for the type.
   * @param value One or more objects for the array.
   * 
   * @return The array.
   *
   * @exception PersistenceException Thrown due to a connection problem.
   */
  public Array makeArray(String typeName, Object value)
  throws PersistenceException;

  /**
   * Execute the stored procedure.
   *
   * @param storedProcedureName The procedure name to run.
   * @param parameters The parameters to pass to the procedure.
   * @return The results.
   * @exception PersistenceException Thrown due to a connection problem or an incorrect name.
   */
  public Map execute(String storedProcedureName, Map parameters)
  throws PersistenceException;
  
  /**
   * Run an update statement on the database.
   *
   * @param sqlStatement The statement to execute.
   * @param parameters The parameters of the statement.
   * @exception PersistenceException Thrown due to a connection problem or bad SQL string.
   */
  public void executeUpdate(String sqlStatement, Map parameters)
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
