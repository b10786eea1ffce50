/*
 * Carries out the object work of one session by handing each call to its persistent peer and
 * adding steps around that call. Insert and update first go through validate, which finds the
 * class descriptor and rejects a Validatable object that reports itself invalid. Insert then sets
 * a generated key, the peer writes the object, and a CRUDCallback object is notified afterwards.
 * Deletes by query, queries and flush go straight to the peer. The session's one transaction is
 * made by beginTransaction over the same peer, and close releases it before closing the peer.
 */
package com.caldazo.db.persist.session.persistent;

import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.metadata.PersistentProperty;
import com.caldazo.db.persist.object.CRUDCallback;
import com.caldazo.db.persist.object.Validatable;
import com.caldazo.db.persist.peer.PersistentPeer;
import com.caldazo.db.persist.session.PersistentIterator;
import com.caldazo.db.persist.transaction.SessionTransaction;
import com.caldazo.db.persist.transaction.SessionTransactionFactory;
import com.caldazo.db.persist.uid.KeyGeneratorRegistry;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.transaction.common.Transaction;
import com.caldazo.transaction.common.TransactionException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Persistent session over one persistent peer. Before an object is
 * inserted or updated it validates itself, if its class is
 * Validatable; an inserted object gets a key from the key generator of
 * its class; once the peer has done the work, the object is notified,
 * if its class is a CRUDCallback.
 */
public class GenericPersistentSession implements PersistentSession {

	/**
	 * Makes the single transaction of this session, on its first beginTransaction.
	 */
	protected SessionTransactionFactory transactionFactory = null;
	/**
	 * Null until beginTransaction and again after close.
	 */
	protected SessionTransaction transaction = null;

	protected CTLogger logger = null;

	protected PersistentPeer peer = null;

	/**
	 * Not checked for null here, unlike the transaction factory and the peer.
	 */
	protected PersistentClassDescriptors classDescriptors = null;

	/**
	 * Looked up by descriptor when an insert needs a key.
	 */
	protected KeyGeneratorRegistry keyGenerators = null;

	public GenericPersistentSession(SessionTransactionFactory transactionFactory, PersistentPeer peer,
		PersistentClassDescriptors classDescriptors, KeyGeneratorRegistry keyGenerators) {
		super();

		logger = LoggingManager.getLogger(getClass());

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

		this.classDescriptors = classDescriptors;
		this.keyGenerators = keyGenerators;
	}

	/**
	 * The first call makes a transaction over the peer; each later call releases that same
	 * transaction and begins it again, so the object is reused until close.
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

		if (transaction != null) {
			transaction.release();
			// Nulled so that a beginTransaction after close makes a new transaction instead of
			// reusing a released one.
			transaction = null;
		}

		if (peer != null) {
			peer.close();
		}
	}

	public Connection connection() {
		return peer.getConnection();
	}

	public boolean isConnected() {
		try {
			// A SQLException while asking counts as not connected.
			return !peer.getConnection().isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	public boolean isOpen() {
		try {
			// Any exception, not only a SQLException, makes the session count as not open.
			return !peer.getConnection().isClosed() && transaction != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Validates the object, gives it a key if its class has a key
	 * generator, inserts it and notifies it.
	 */
	public void insert(Object object) throws PersistenceException {
		PersistentClassDescriptor descriptor = validate(object);

		// A key is set only when the descriptor names a generator; a generated 42 is stored as
		// Long 42 through the setter of the key property, on its column. This happens before the
		// peer insert, so the written row carries it.
		if (descriptor.getKeyGenerator() != null) {
			PersistentProperty pkuid = descriptor.getPKUIDProperty();
			long key = keyGenerators.lookupKeyGenerator(descriptor).generateKey();
			pkuid.getSetter().set(object, pkuid.getColumnName(), Long.valueOf(key));
		}

		peer.insert(object);

		// Notifications come only after the peer call returns; if the peer throws, the object is
		// not notified.
		if (descriptor.isCallback()) {
			((CRUDCallback) object).saveNotify();
		}
	}

	public void update(Object object) throws PersistenceException {
		PersistentClassDescriptor descriptor = validate(object);

		peer.update(object);

		if (descriptor.isCallback()) {
			((CRUDCallback) object).modifyNotify();
		}
	}

	public void delete(Object object) throws PersistenceException {
		// Deletion skips validation: an object that would fail validate can still be deleted.
		PersistentClassDescriptor descriptor = lookupDescriptor(object);

		peer.delete(object);

		if (descriptor.isCallback()) {
			((CRUDCallback) object).deleteNotify();
		}
	}

	/**
	 * Deletes by named query notify no objects, because no objects are loaded; the count is the
	 * peer's.
	 */
	public int delete(Class clazz, String queryName) throws PersistenceException {
		return peer.delete(clazz, queryName);
	}

	public int delete(Class clazz, String queryName, Object[] values) throws PersistenceException {
		return peer.delete(clazz, queryName, values);
	}

	public Object get(Class clazz, long id) throws PersistenceException {
		return peer.get(clazz, id);
	}

	public ResultSet find(Class clazz, String queryName) throws PersistenceException {
		return peer.find(clazz, queryName);
	}

	public ResultSet find(Class clazz, String queryName, Object[] values) throws PersistenceException {
		return peer.find(clazz, queryName, values);
	}

	public PersistentIterator findPersistents(Class clazz, String queryName) throws PersistenceException {
		return peer.findPersistents(clazz, queryName);
	}

	public PersistentIterator findPersistents(Class clazz, String queryName, Object[] values)
		throws PersistenceException {
		return peer.findPersistents(clazz, queryName, values);
	}

	public void flush() throws PersistenceException {
		peer.flush();
	}

	/**
	 * @return the descriptor of the object's class, once the object,
	 *         if Validatable, has found itself valid.
	 * @throws PersistenceException if the object is not valid.
	 */
	protected PersistentClassDescriptor validate(Object object) throws PersistenceException {
		PersistentClassDescriptor descriptor = lookupDescriptor(object);

		// The Validatable cast is reached only when the descriptor marks the class as validatable.
		if (descriptor.isValidatable() && !((Validatable) object).validate()) {
			String error = logger.error(362, new Object[] { object });
			throw new PersistenceException(error);
		}

		return descriptor;
	}

	/**
	 * @return the descriptor of the object's class.
	 * @throws PersistenceException if the class is not mapped.
	 */
	protected PersistentClassDescriptor lookupDescriptor(Object object) throws PersistenceException {
		if (object == null) {
			// A null object is refused with IllegalArgumentException, not PersistenceException, so
			// callers catching only PersistenceException will not see it.
			throw new IllegalArgumentException(logger.error(370));
		}

		// Looked up by the object's runtime class; an unmapped class ends in PersistenceException
		// below.
		PersistentClassDescriptor descriptor = classDescriptors.lookupClassDescriptor(object.getClass());

		if (descriptor == null) {
			String error = logger.error(371, new Object[] { object.getClass().getName() });
			throw new PersistenceException(error);
		}

		return descriptor;
	}
}
