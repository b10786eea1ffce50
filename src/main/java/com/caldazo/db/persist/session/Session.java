package com.caldazo.db.persist.session;

import com.caldazo.transaction.common.Transaction;
import com.caldazo.transaction.common.TransactionException;

import java.sql.Connection;

/**
 * A session on the persistent store, whose work is done under the
 * transaction it begins.
 */
public interface Session {
	
	/**
	 * Begins the transaction of this session, reusing the one
	 * begun before if any.
	 */
	public Transaction beginTransaction() throws TransactionException;

	/**
	 * Releases the transaction and the peer of this session.
	 */
	public void close();

	/**
	 * @return the JDBC connection of this session.
	 */
	public Connection connection();

	/**
	 * @return true if the connection of this session is open.
	 */
	public boolean isConnected();

	/**
	 * @return true if the session is connected and has a transaction.
	 */
	public boolean isOpen();
}
