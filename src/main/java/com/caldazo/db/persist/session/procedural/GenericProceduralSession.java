/*
 * Wraps a ProceduralPeer and a SessionTransactionFactory into a session that runs stored
 * procedures and builds SQL arrays by handing each call to the peer. The session holds at most one
 * transaction. It is created on the first beginTransaction and then reused until close, which
 * releases it and closes the peer. Both collaborators must be non-null when the session is
 * constructed.
 */
package com.caldazo.db.persist.session.procedural;

import com.caldazo.db.jdbc.procedure.StoredProcedure;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.peer.ProceduralPeer;
import com.caldazo.db.persist.transaction.SessionTransaction;
import com.caldazo.db.persist.transaction.SessionTransactionFactory;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.transaction.common.Transaction;
import com.caldazo.transaction.common.TransactionException;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class GenericProceduralSession implements ProceduralSession {

	protected SessionTransactionFactory transactionFactory = null;
	/**
	 * Null until beginTransaction first runs, and null again after close; isOpen relies on this.
	 */
	protected SessionTransaction transaction = null;

	protected CTLogger logger = null;
	
	protected ProceduralPeer peer = null;

	public GenericProceduralSession(SessionTransactionFactory transactionFactory, ProceduralPeer peer) {
		super();
		
		// The logger is obtained before the argument checks because they use it to build their
		// exception messages.
		logger = LoggingManager.getLogger(getClass());
		
		// Each null argument is rejected with an IllegalArgumentException whose message is the
		// text the logger returns for a coded error.
		if (transactionFactory == null) {
			String error = logger.error(359);
			throw new IllegalArgumentException(error);
		} else {
			this.transactionFactory = transactionFactory;
		}
		
		if (peer == null) {
			String error = logger.error(360);
			throw new IllegalArgumentException(error);
		} else {
			this.peer = peer;
		}
	}

	/**
	 * The first call makes a transaction bound to the peer. Later calls release the existing one
	 * and begin it again, so the same object is returned every time until close.
	 */
	public Transaction beginTransaction() throws TransactionException {
		if (transaction == null) {
			transaction = transactionFactory.makeTransaction(peer);
		} else {
			transaction.release();
		}

		transaction.begin();

		return transaction;
	}

	public void close() {
		if (logger.isDebug3On()) {
			logger.debug3("Closing the session.");
		}
		
		// Clearing the field after release makes isOpen report false and makes a later
		// beginTransaction ask the factory for a new transaction.
		if (transaction != null) {
			transaction.release();
			transaction = null;
		}

		if (peer != null) {
			peer.close();
		}
	}

	public Connection connection() {
		return peer.getConnection();
	}

	/**
	 * Returns whether the underlying connection is still open.
	 * 
	 * @return boolean - Whether the connection is usable or not
	 */
	public boolean isConnected() {
		// A SQLException while checking is reported as disconnected instead of being thrown.
		try {
			return !peer.getConnection().isClosed(); 
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Returns whether the underlying connection is still open
	 * and a transaction has been created.
	 * 
	 * @return boolean - Whether the connection is usable or not
	 */
	public boolean isOpen() {
		try {
			// Any exception is reported as not open. The transaction test only shows that
			// beginTransaction has run since construction or the last close.
			return !peer.getConnection().isClosed() && transaction != null; 
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * These methods forward directly to the peer and do no transaction handling of their own.
	 */
	public StoredProcedure getStoredProcedure(String procedureName) throws PersistenceException{
		return peer.getStoredProcedure(procedureName);
	}
	
	
	public Array makeArray(String name, Object input) throws PersistenceException{
		return peer.makeArray(name, input);
	}
	
	public Map execute(String procedureName,Map arguments) throws PersistenceException{		
		return peer.execute(procedureName, arguments);		
	}
	
	public void executeUpdate(String procedureName, Map arguments)  throws PersistenceException{
		peer.executeUpdate(procedureName, arguments);
	}
	
}
