package com.caldazo.persist.relational.peer.prepared;

import com.caldazo.jdbc.connection.GenericConnection;
import com.caldazo.jdbc.expression.Expression;
import com.caldazo.jdbc.procedure.PrecompiledProcedure;
import com.caldazo.jdbc.procedure.PrecompiledProcedureFactory;
import com.caldazo.jdbc.procedure.PreparedProcedureService;
import com.caldazo.jdbc.procedure.ProcedureException;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.relational.procedure.ProcedureMap;
import com.caldazo.persist.relational.procedure.ProcedureRegistry;
import com.caldazo.persist.relational.procedure.Procedures;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.persist.util.ContentFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * This class acts as a registry for <code>Procedures</code> used by an instance of <code>PreparedPeer</code>
 * or its subclasses.
 */
public class PreparedManager implements ProcedureRegistry {

	/**
	 * Creates precompiled procedures for a specific instance of <code>PreparedPeer</code>.
	 */
	protected PrecompiledProcedureFactory factory = null;

	/**
	 * For each type, there is a <code>Procedures</code> type.
	 */
	protected Map procedures = null;

	/**
	 * The mapping for the database addressed by the instance of <code>PreparedPeer</code>.
	 */
	protected PersistentMapping mapping = null;

	/**
	 * Classical logging attribute.
	 */
	protected CTLogger category = null;


	/**
	 * @param mapping the mapping will be used all along the construction process
	 *
	 * @exception PeerException if the mapping is null
	 */
	public PreparedManager(PersistentMapping mapping) throws PeerException {
		// The logger is keyed on the runtime class, so subclasses such as PreparedBatchManager log
		// under their own name.
		this.category=LoggingManager.getLogger(this.getClass());
		setPersistentMapping(mapping);
		this.procedures = new HashMap();
		this.factory= new PreparedProcedureService();
	}

	/**
	 * This constructor is for subclasses. They must set the mapping, procedures and factory
	 * themselves, which stay null until then.
	 */
	protected PreparedManager() {
		this.category=LoggingManager.getLogger(this.getClass());
	}

	/**
	 * @param mapping the mapping will be used all along the construction process
	 */
	protected void setPersistentMapping(PersistentMapping mapping) throws PeerException {
		// A null mapping is rejected at once so later lookups never hit a missing mapping.
		if (mapping==null) {
			category.error(141);
			throw new PeerException("The persistent mapping is null.");
		}
		this.mapping = mapping;
	}// setPersitentMapping

	public Relation lookupRelation(String persistentName) throws PeerException {
		return mapping.lookupRelation(persistentName);
	}// lookupRelation

	/**
	 * Returns the <code>Procedures</code> entity which group prepared statements
	 * built against a specific relation spec.
	 * This instance is used by concrete implementations of prepared manager.
	 */
	public Procedures lookup(String persistentName) throws PeerException {
		if (persistentName==null) {
			category.error(142);
			throw new PeerException("The name of the persistent is null.");
		}

		// Lookup and insertion happen under one lock, so concurrent callers for the same name
		// always get the same ProcedureMap. The relation lookup also runs inside the lock.
		synchronized(this.procedures) {
			Procedures procs = (Procedures)this.procedures.get(persistentName);
				if (procs==null) {
					// Get relation spec from the mapper
					Relation relation=this.mapping.lookupRelation(persistentName);
					// build the procedures for this relation
					procs= new ProcedureMap(relation);
					this.procedures.put(persistentName, procs);
					return procs;
				}
			return procs;
		}
	}// lookup

	public PrecompiledProcedure getQueryProcedure(Expression expr, GenericConnection con) throws PeerException {
		try {
			// The factory is given the caller's connection before each build, so the procedure is
			// built against that connection.
			this.factory.setGenericConnection(con);
			return this.factory.getQueryProcedure(expr);
		}
		catch(ProcedureException pxcpt) {
			category.error(pxcpt);
			throw new PeerException(pxcpt);
		}

	}// getQueryProcedure

	public PrecompiledProcedure getUpdateProcedure(Expression expr, GenericConnection con) throws PeerException {
		try {
			// A ProcedureException is logged, then rethrown wrapped in a PeerException.
			this.factory.setGenericConnection(con);
			return this.factory.getUpdateProcedure(expr);
		}
		catch(ProcedureException pxcpt) {
			category.error(pxcpt);
			throw new PeerException(pxcpt);
		}
	}// getUpdateProcedure

	/**
	 * Returns the factory used to instantiate the <code>Content</code>s
	 * of the given persistent.
	 * The underlying <code>PersistentMapping</code> object must have the meta-data
	 * for the required persitent name.
	 *
	 * @see PersistentMapping#lookupMetaData(String)
	 */
	public ContentFactory getContentFactory(String persistentName) throws PeerException {
		// A null name is rejected before the mapping is asked for meta-data.
		if (persistentName==null)
			throw new PeerException(category.error(175));
		// meta-data for the selected relation
		PersistentDescriptor metaData = mapping.lookupMetaData(persistentName);
		return metaData.getContentFactory();
	}

	/**
	 * Forgets all the registered <code>Procedures</code>.
	 */
	public void clear( ) throws PeerException {
		// After clearing, the next lookup of any name builds a new ProcedureMap from the mapping.
		synchronized(this.procedures) {
			this.procedures.clear();
		}
	}// clear

}
