package com.caldazo.persist.server;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.container.Container;
import com.caldazo.persist.metadata.MetaDataRegistry;
import com.caldazo.persist.peer.PersistentPeer;

/**
 * Server.java
 * General purpose interface to register, lookup and unregister containers
 * by persistent name.
 */
public interface Server
{
	/**
	 * PersistentServer delegates this to its peer pool. After clear() the pool has been closed, so
	 * a later call may fail.
	 */
	public PersistentPeer getPersistentPeer() throws PersistenceException;
	/**
	 * Get the metadata registry for this server.
	 * @return the metadata registry for this server.
	 */
	public MetaDataRegistry getMetaDataRegistry();

	/**
	 * Clear the server state.
	 * This method clears all the containers from the server and closes the
	 * persistent peer pool.
	 */
	public void clear();

	/**
	 * Register the specified container with the server.
	 * @param container the container to register with the server.
	 * @exception PersistenceException if an error occurs.
	 */
	public void register(Container container) throws PersistenceException;

	/**
	 * Unregister the container associated with the specified persistent.
	 * @param persistent the persistent of the container to unregister.
	 * @return the container that was unregistered.
	 * @exception PersistenceException if an error occurs.
	 */
	public Container unregister(String persistent) throws PersistenceException;

	/**
	 * Get the container associated with the specified persistent name.
	 * @param persistent the persistent name to lookup.
	 * @return the container corresponding to the persistent name.
	 * @exception PersistenceException if an error occurs.
	 */
	public Container lookup(String persistent) throws PersistenceException;
}
