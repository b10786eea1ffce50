package com.caldazo.persist.server;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.container.Container;
import com.caldazo.persist.container.ContainerFactory;
import com.caldazo.persist.container.Containers;
import com.caldazo.persist.metadata.MetaDataRegistry;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.peer.PersistentPeerPool;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.persist.spi.PersistentFactory;

/**
 * PersistentServer.java
 * General purpose class to register, lookup and unregister containers
 * by persistent name.
 */
public class PersistentServer implements Server
{
	/**  The collection of containers for this server. */
	protected Containers containers = null;
	/** The peer pool. */
	protected PersistentPeerPool pool = null;
	/** The metadata registry. */
	protected MetaDataRegistry registry = null;
	/** The logging category. */
	protected CTLogger category = null;

	/**
	 * Create a PersistentServer with the specified metadata registry and
	 * persistent peer pool.
	 * @param registry the metadata registry.
	 * @param pool the persistent peer pool.
	 * @exception PersistenceException if one of the arguments is not valid.
	 */
	public PersistentServer(MetaDataRegistry registry, PersistentPeerPool pool)
		throws PersistenceException
	{
		// Created first because both setters log through it when given null.
		category = LoggingManager.getLogger(this.getClass());

		// Create the container collection.
		containers = new Containers();
		// Initialise the server.
		setMetaDataRegistry(registry);
		// Runs only after the registry has passed its null check. A null registry stops
		// construction before the pool is checked.
		setPersistentPeerPool(pool);
	}

	/**
	 * Get the metadata registry for this server.
	 * @return the metadata registry for this server.
	 */
	public MetaDataRegistry getMetaDataRegistry()
	{
		return registry;
	}

	/**
	 * Set the metadata registry.
	 * @param registry the metadata registry.
	 * @exception PersistenceException if the registry is null.
	 */
	protected void setMetaDataRegistry(MetaDataRegistry registry)
		throws PersistenceException
	{
		if(registry == null)
		{
			category.error(1);
			throw new PersistenceException("The metadata registry is null.");
		}
		this.registry = registry;
	}

	/**
	 * Set the persistent peer pool for the server.
	 * @param pool the persistent peer pool for the server.
	 * @exception PersistenceException if the pool is null.
	 */
	protected void setPersistentPeerPool(PersistentPeerPool pool)
		throws PersistenceException
	{
		if(pool == null)
		{
			category.error(2);
			throw new PersistenceException("The persistent peer pool is null.");
		}
		this.pool = pool;
	}
    
	public PersistentPeer getPersistentPeer() throws PersistenceException
	{
		// Each call draws a peer from the pool given at construction.
		return pool.getPersistentPeer();
	}

	/**
	 * Clear the server state.
	 * This method clears all the containers from the server and closes the
	 * persistent peer pool.
	 */
	public void clear()
	{
		// The containers lock guards every access to the collection. The pool is closed after the
		// lock is released.
		synchronized(containers)
		{
			containers.clear();
		}
		pool.close();
	}

	/**
	 * Register the specified container with the server.
	 * @param container the container to register with the server.
	 * @exception PersistenceException if an error occurs.
	 */
	public void register(Container container) throws PersistenceException
	{
		synchronized(containers)
		{
			// There is no check here for an existing container with the same name.
			containers.add(container);
		}
	}

	/**
	 * Unregister the container associated with the specified persistent.
	 * @param persistent the persistent of the container to unregister.
	 * @return the container that was unregistered.
	 * @exception PersistenceException if an error occurs.
	 */
	public Container unregister(String persistent) throws PersistenceException
	{
		// Get the persistent descriptor for the persistent.
		PersistentDescriptor data = registry.lookupMetaData(persistent);
		// An unknown persistent name is an error under code 49, not a null result.
		if(data == null)
        {
			Object[] params = { persistent };
			throw new PersistenceException(category.error(49, params));
        }
        
		Container container = null;
		String containerName = data.getContainerName();
		synchronized(containers)
		{
			// Containers are keyed by container name. Persistents that share a container name
			// share one container, so removing it affects all of them.
			container = containers.remove(containerName);
		}

		return container;
	}

	/**
	 * Get the container associated with the specified persistent name.
	 * @param persistent the persistent name to lookup.
	 * @return the container corresponding to the persistent name.
	 * @exception PersistenceException if an error occurs.
	 */
	public Container lookup(String persistent) throws PersistenceException
	{
		// Lookup the persistent data.
		PersistentDescriptor data = registry.lookupMetaData(persistent);
		if(data == null)
        {
			Object[] params = { persistent };
			throw new PersistenceException(category.error(20, params));
        }

		Container container = null;
		// The lookup, creation and add all happen under one lock, so two threads cannot each
		// create a container for the same name. Creation blocks other lookups while it runs.
		synchronized(containers)
		{
			String name = data.getContainerName();
			// Get the container for the same name.
			container = containers.lookup(name);
			if(container == null)
			{
				// Create the container.
				container = getContainer(data);
				// Add the container.
				containers.add(container);
			}
		}

		return container;
	}

	/**
	 * Get a container based on the persistent descriptor.
	 * @param descriptor the descriptor.
	 * @return a container for the specified descriptor.
	 * @exception PersistenceException if an error occurs.
	 */
	protected Container getContainer(PersistentDescriptor descriptor)
		throws PersistenceException
	{
		if(descriptor == null)
		{
			category.error(3);
			throw new PersistenceException("The persistent descriptor is null.");
		}
		// Initialise the persistent factory, if any.
		PersistentFactory persistentFactory = descriptor.getPersistentFactory();
		// The persistent factory is optional. When present, it is initialised each time a
		// container is created, before the container factory is used.
		if(persistentFactory != null)
			persistentFactory.initialise(descriptor);

		// Get the container.
		ContainerFactory containerFactory = descriptor.getContainerFactory();
		if(containerFactory == null)
		{
			category.error(5);
			throw new PersistenceException("The container factory is null.");
		}
		// The container is initialised before it is returned and added to the collection.
		Container container = containerFactory.getContainer();
		// Initialise the container.
		container.initialise(descriptor);

		return container;
	}
}
