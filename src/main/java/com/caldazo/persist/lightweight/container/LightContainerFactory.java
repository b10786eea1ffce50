/*
 * Returns a new LightContainer on every call; it must be initialised with a descriptor before
 * restore or instantiate can use its factory.
 */
package com.caldazo.persist.lightweight.container;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.container.Container;
import com.caldazo.persist.container.ContainerFactory;

/**
 * @see com.caldazo.persist.container.ContainerFactory
 */
public class LightContainerFactory implements ContainerFactory {

	/**
	 * @see com.caldazo.persist.container.ContainerFactory#getContainer()
	 */
	public Container getContainer() throws PersistenceException {
		return new LightContainer();
	}

}
