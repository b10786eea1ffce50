package com.caldazo.db.persist.session.persistent;

import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.session.PersistentIterator;
import com.caldazo.db.persist.session.Session;

import java.sql.ResultSet;

/**
 * A session that stores, reads and removes the objects of the mapped
 * classes through its persistent peer. An inserted object gets its key
 * from the key generator of its class, if the class has one.
 *
 * @see com.caldazo.db.persist.peer.PersistentPeer
 */
public interface PersistentSession extends Session {

	public void insert(Object object) throws PersistenceException;

	public void update(Object object) throws PersistenceException;

	public void delete(Object object) throws PersistenceException;

	/**
	 * Deletes the rows the class's named query selects and returns the count.
	 */
	public int delete(Class clazz, String queryName) throws PersistenceException;

	public int delete(Class clazz, String queryName, Object[] values) throws PersistenceException;

	/**
	 * Reads the object of the class whose key is id.
	 */
	public Object get(Class clazz, long id) throws PersistenceException;

	/**
	 * Returns the raw rows of the named query, not objects.
	 */
	public ResultSet find(Class clazz, String queryName) throws PersistenceException;

	public ResultSet find(Class clazz, String queryName, Object[] values) throws PersistenceException;

	/**
	 * Returns the rows as objects of the class; the iterator should be released once read.
	 */
	public PersistentIterator findPersistents(Class clazz, String queryName) throws PersistenceException;

	/**
	 * The values fill the named query's parameters.
	 */
	public PersistentIterator findPersistents(Class clazz, String queryName, Object[] values) throws PersistenceException;

	public void flush() throws PersistenceException;
}
