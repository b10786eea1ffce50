package com.caldazo.db.persist.peer;

import com.caldazo.db.jdbc.connection.ConnectionException;
import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.pool.ConnectionPool;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

//***********************************************************************************************************
// 								Connection factory													
//***********************************************************************************************************
/**
 * Base class for peer factories. It holds the connection pool from which
 * the connections used by the peers are obtained.
 *
 * @see TransactionalPeer
 *
 */
//************************************************************************************************************
public abstract class TransactionalPeerFactory
{
  /** The connection pool that the factory will use. */
  protected ConnectionPool connectionPool = null;
  /**
   * The logger is created in the constructor so that setters called from subclass constructors can
   * log through it.
   */
  protected CTLogger category = null;
  // *************************************************************
  // The constructor
  // *************************************************************	  
  public TransactionalPeerFactory()
  { 		
    category = LoggingManager.getLogger(this.getClass());
  }

  //*************************************************************
  // Peer factory utility method
  //*************************************************************
  /**
   *  Retrieves a connection from the connection pool.
   *
   *  @exception PeerException Thrown due to a connection problem.
   */
  public GenericConnection getGenericConnection()
    throws PeerException
  {
    try
    {
        // Each call takes a new connection from the pool; a pool failure is wrapped as a
        // PeerException carrying the message of error 358.
        return this.connectionPool.getConnection();
    }
    catch(ConnectionException exception)
    {
        String error = category.error(358, exception); 
        throw new PeerException(error);
    }    	  
  }


  /**
   * Returns the connection pool to be used.
   * @return The connection pool that this factory is using.
   */
  public ConnectionPool getConnectionPool()
  {
    return connectionPool;
  }


  /**
   * Sets the connection pool to be used.
   * @param connectionPool The connection pool used by this factory.
   *
   * @exception IllegalArgumentException If connectionPool is null.
   */
  public void setConnectionPool(ConnectionPool connectionPool)
  {
    // A null pool is logged as error 356 and rejected, and the previous pool stays in place.
    if (connectionPool == null)
    {
        String error = category.error(356); 
        throw new IllegalArgumentException(error);}

    this.connectionPool = connectionPool;
  }


  /**
   * Close the connection pool, if any.
   */
  public void close()
  {
    // A factory whose pool was never set closes nothing.
    if (connectionPool != null)
     connectionPool.close();
  }

	/**
	 * Closes the given peer
	 *  
	 * @param peer
	 *            the resource to close
	 */
	public void release(TransactionalPeer peer) {
		if(peer == null)
			return;

		// A null peer is ignored. The peer is closed rather than released, which per
		// TransactionalPeer also closes its connection.
		peer.close();
	}	
}
