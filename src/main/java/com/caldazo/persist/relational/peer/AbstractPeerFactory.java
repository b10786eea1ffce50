package com.caldazo.persist.relational.peer;

import com.caldazo.jdbc.connection.GenericPoolConnection;
import com.caldazo.jdbc.pool.PoolAccess;
import com.caldazo.jdbc.pool.PoolException;
import com.caldazo.jdbc.pool.PoolType;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PersistentPeerFactory;
import com.caldazo.persist.relational.PersistentMapping;

/**
 * This class defines the creation and retrival methods
 * for managing peers in the underline data base persistent storage.
 */
public abstract class AbstractPeerFactory implements PersistentPeerFactory
{
	/**
	 * Both fields are non-null after construction, since the constructor runs both null-checking
	 * setters.
	 */
	protected PersistentMapping	mapping=null;
	protected PoolAccess		pool=null;
	protected CTLogger			category=null;
	
	/**
	 * Constructor
	 * @param pool -- The connection pool.
	 * @param mapping -- The persistent mapping.
	 * @exception PeerException - Thrown when pool or mapping is null.
	 */
	public AbstractPeerFactory(PoolAccess pool,PersistentMapping mapping) throws PeerException
	{
		super();
		// The logger must exist before the setters, which log null arguments.
		category=LoggingManager.getLogger(getClass());
		setPoolAccess(pool);
		setPersistentMapping(mapping);
	}
	
	/**
	 * Set the pool access.
	 * @param pool -- The connection pool.
	 * @exception PeerException - Thrown when pool is null.
	 */
	public void setPoolAccess(PoolAccess pool) throws PeerException
	{
		if(pool==null)
		{
			category.error(134);
			throw new PeerException("The connection pool is null.");
		}
		this.pool=pool;
	}
	
	/**
	 * Set the persistent mapping.
	 * @param mapping -- The persistent mapping.
	 * @exception PeerException - Thrown when mapping is null.
	 */
	public void setPersistentMapping(PersistentMapping mapping) throws PeerException
	{
		if(mapping==null)
		{
			category.error(135);
			throw new PeerException("The persistent mapping is null.");
		}
		this.mapping=mapping;
	}
	
	/**
	 * Returns a write connection from the pool.
	 * @return GenericPoolConnection -- The generic connection.
	 * @exception PeerException - Thrown when the pool fails to supply a connection.
	 */
	public GenericPoolConnection getGenericPoolConnection() throws PeerException
	{
		try
		{
			// Always asks the pool for a write connection.
			return pool.getConnection(PoolType.write);
		}
		catch(PoolException e)
		{
			// Keeps the PoolException as the cause so callers see why the pool could not supply a
			// connection.
			throw new PeerException(e);
		}
	}
}
