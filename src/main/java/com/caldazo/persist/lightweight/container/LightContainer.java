package com.caldazo.persist.lightweight.container;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.DuplicateInstanceException;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.container.Container;
import com.caldazo.persist.lock.Lock;
import com.caldazo.persist.lock.LockNotGrantedException;
import com.caldazo.persist.spi.Persistent;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.persist.spi.PersistentFactory;
import com.caldazo.persist.util.Content;
import com.caldazo.persist.util.Contents;

import java.util.ArrayList;
import java.util.List;

/**
 * @see com.caldazo.persist.container.Container
 */
public class LightContainer implements Container {

	/**
	 * Shared empty list returned by find().
	 */
	private static final ArrayList list = new ArrayList();

	/**
	 * The associated persistent factory.
	 */
	protected PersistentFactory factory = null;
	/**
	 * This container name (typically, it is the unique key associated to the base persistent class).
	 */
	protected String name = null;
	/**
	 * The current log category to use.
	 */
	protected CTLogger category = null;

	/**
	 * This container keeps no instances. It only creates them through the factory and ties them
	 * back to itself.
	 */
	public LightContainer() {
		category = LoggingManager.getLogger(this.getClass());
	}

	/**
	 * @see com.caldazo.persist.container.Container#initialise(PersistentDescriptor)
	 */
	public void initialise(PersistentDescriptor descriptor) throws PersistenceException {
		
		if (descriptor == null) {
			category.error(110);
			throw new PersistenceException("The persistent descriptor is null.");
		}		
		
		// Set the container name and associated factory.
		setName(descriptor.getContainerName());
		// initialise must succeed before restore or instantiate, which use the factory without
		// checking it.
		setPersistentFactory(descriptor.getPersistentFactory());

		if (category.isDebug4On() == true) 			
			category.debug4("Created a light container for " + name);
	}

	/**
	 * Sets the persistent factory to use for this container.
	 * @param factory The factory to use.
	 * @throws PersistenceException if the persistent factory is null.
	 */
	public void setPersistentFactory(PersistentFactory factory) throws PersistenceException {
		
		if (factory == null) {
			category.error(111);
			throw new PersistenceException("The persistent factory is null.");
		}
		this.factory = factory;
	}

	/**
	 * @see com.caldazo.persist.container.Container#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the container name.
	 * @param name The container name.
	 * @throws PersistenceException if the name is null or empty.
	 */
	public void setName(String name) throws PersistenceException {
		
		if (name == null) {
			category.error(112);
			throw new PersistenceException("The container name is null.");
		}
		// An empty name is rejected with its own error code, separate from null.
		if (name.length() == 0) {
			category.error(113);
			throw new PersistenceException("The container name is empty.");
		}

		this.name = name;
	}

	/**
	 * @see com.caldazo.persist.container.Container#size()
	 */
	public int size() {
		// Always zero, since nothing is cached here.
		return 0;
	}

	/**
	 * @see com.caldazo.persist.container.Container#clear()
	 */
	public void clear() {
	}

	/**
	 * @see com.caldazo.persist.container.Container#add(Persistent)
	 */
	public void add(Persistent persistent) throws PersistenceException, DuplicateInstanceException {
	}

	/**
	 * @see com.caldazo.persist.container.Container#remove(Persistent)
	 */
	public void remove(Persistent persistent) throws PersistenceException {
	}
	
	/**
	 * @see com.caldazo.persist.container.Container#remove(String)
	 */
	public Persistent remove(String pkUID) throws PersistenceException {
		return null;
	}
	
	/**
	 * @see com.caldazo.persist.container.Container#find(String, Contents)
	 */
	public List find(String aName, Contents aList) throws PersistenceException {
    	// The same static empty list is returned for every query. Callers must not add to it, or
    	// every later find would return their elements.
    	return list;
	}

	/**
	 * @see com.caldazo.persist.container.Container#findByPK(Content)
	 */
	public Persistent findByPK(Content data) throws PersistenceException {
		// Always null, because there is no cache to search.
		return null;
	}

	/**
	 * @see com.caldazo.persist.container.Container#findByPK(Object)
	 */
	public Persistent findByPK(Object bkUID) throws PersistenceException {
		// Always null, because there is no cache to search.
		return null;
	}

	/**
	 * @see com.caldazo.persist.container.Container#reload(String, Contents)
	 */
	public void reload(String aName, Contents aList) throws PersistenceException {

	}
	
	/**
	 * @see com.caldazo.persist.container.Container#restore(String, Content)
	 */
	public Persistent restore(String aName, Content data) throws PersistenceException {
		// The factory builds the instance, and only then is this container attached. The debug
		// message is built only when debug4 is on.
		Persistent instance = factory.restore(aName, data);
		instance.setContainer(this);
		
		if (category.isDebug4On() == true) 
			category.debug4("Restored " + instance);
			
		return instance;
	}

	/**
	 * @see com.caldazo.persist.container.Container#instantiate(String, Lock, Content)
	 */
	public Persistent instantiate(String aName, Lock lock, Content data) throws PersistenceException, LockNotGrantedException {
		
		// A LockNotGrantedException from the factory propagates before any container is attached.
		Persistent instance = factory.instantiate(aName, lock, data);
		instance.setContainer(this);

		if (category.isDebug4On() == true) 
			category.debug4("Instantiated " + instance);
		
		return instance;
	}


}
