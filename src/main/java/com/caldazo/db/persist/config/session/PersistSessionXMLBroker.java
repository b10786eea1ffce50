package com.caldazo.db.persist.config.session;

import com.caldazo.db.jdbc.config.session.SessionXMLBroker;
import com.caldazo.db.persist.peer.TransactionalPeerFactory;
import com.caldazo.db.persist.transaction.SessionTransactionFactory;
import com.caldazo.xml.common.ParsingException;

/**
 *  Handles the parsing of the XML session configuration file.
 */
public class PersistSessionXMLBroker extends SessionXMLBroker {
	private String transactionalPeerFactory = null;
	private String sessionTransactionFactory = null;

	public PersistSessionXMLBroker() throws ParsingException {
		super();
	}
    
    protected void load() throws ParsingException {
        // add an xml parser for each session element in the xml configuration file
    	super.load();
        // Added after super.load() so these two handlers join the element parsers the base broker
        // sets up; each one hands its element text to a setter below.
        super.elements.add(new XMLTransactionFactory());
        super.elements.add(new XMLPeerFactory());
    }

	/**
	 * @param sessionTransactionFactory The class name of the session transaction factory.
	 */
	public void setTransactionFactory(String sessionTransactionFactory) {
		this.sessionTransactionFactory = sessionTransactionFactory;
	}

	/**
	 * @param transactionalPeerFactory The class name of the transactional peer factory.
	 */
	public void setTransactionalPeerFactory(String transactionalPeerFactory) {
		this.transactionalPeerFactory = transactionalPeerFactory;
	}

	/**
	 * @return A new instance of the configured session transaction factory.
	 */
	public SessionTransactionFactory getSessionTransactionFactory() {
		try {
			// A new instance is built on every call. If no "transactionfactory" element was
			// parsed, the name is still null, and Class.forName then throws a
			// NullPointerException, which is not caught here.
			return (SessionTransactionFactory) Class.forName(this.sessionTransactionFactory).newInstance();
		} catch (InstantiationException e) {
			// All three load failures are logged under code 301 and rethrown as an unchecked
			// Error.
			super.category.error(301, e);
			throw new Error(e);
		} catch (IllegalAccessException e) {
			super.category.error(301, e);
			throw new Error(e);
		} catch (ClassNotFoundException e) {
			super.category.error(301, e);
			throw new Error(e);
		}
	}

	/**
	 * @return A new instance of the configured transactional peer factory.
	 */
	public TransactionalPeerFactory getTransactionalPeerFactory() {
		try {
			// Same pattern as the transaction factory, logged under code 302.
			return (TransactionalPeerFactory) Class.forName(this.transactionalPeerFactory).newInstance();
		} catch (InstantiationException e) {
			super.category.error(302, e);
			throw new Error(e);
		} catch (IllegalAccessException e) {
			super.category.error(302, e);
			throw new Error(e);
		} catch (ClassNotFoundException e) {
			super.category.error(302, e);
			throw new Error(e);
		}
	}
}
