package com.caldazo.persist.server;

import com.caldazo.persist.PersistenceException;

/**
 * ServerFactory.java
 * Factory interface to generate a Server.
 */
public interface ServerFactory
{
	/**
	 * PersistentServerFactory returns a new server on every call, and all of them share the same
	 * peer pool.
	 */
	public Server getServer() throws PersistenceException;
}
