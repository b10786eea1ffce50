package com.caldazo.persist.server;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.metadata.MetaDataRegistry;
import com.caldazo.persist.peer.PersistentPeerPool;

/**
 * PersistentServerFactory.java
 * Factory class to generate a PersistentServer.
 */
public class PersistentServerFactory implements ServerFactory
{
	/** The metadata registry. */
	protected MetaDataRegistry registry = null;
	/** The peer pool. */
	protected PersistentPeerPool pool = null;

	/**
	 * Create a PersistentServerFactory with the specified registry and pool.
	 * @param registry the metadata registry.
	 * @param pool the peer pool.
	 * @exception PersistenceException if any of the arguments are not valid.
	 */
	public PersistentServerFactory(MetaDataRegistry registry,
                                   PersistentPeerPool pool)
		throws PersistenceException
	{
		// Set the metadata registry.
		setMetaDataRegistry(registry);
		// Set the peer pool.
		setPersistentPeerPool(pool);
	}

	/**
	 * Set the metadata registry.
	 * @param registry the metadata registry.
	 * @exception PersistenceException if the registry is null.
	 */
	public void setMetaDataRegistry(MetaDataRegistry registry)
		throws PersistenceException
	{
		// Unlike PersistentServer, this setter logs nothing on null.
		if(registry == null)
			throw new PersistenceException("The metadata registry is null");
		this.registry = registry;
	}

	/**
	 * Set the peer pool.
	 * @param pool the persistent peer pool.
	 * @exception PersistenceException if the pool is null.
	 */
	public void setPersistentPeerPool(PersistentPeerPool pool)
		throws PersistenceException
	{
		// Checked only after the registry has passed its null check.
		if(pool == null)
			throw new PersistenceException("The peer pool is null");
		this.pool = pool;
	}

	public Server getServer() throws PersistenceException
	{
		// Each call builds a new server with an empty container set. All servers from this factory
		// share one registry and one pool, so clear() on any of them closes the pool for all.
		return new PersistentServer(registry, pool);
	}
}
