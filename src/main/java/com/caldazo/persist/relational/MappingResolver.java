package com.caldazo.persist.relational;

import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.relation.dictionary.RelationException;
import com.caldazo.jdbc.relation.dictionary.RelationResolver;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.metadata.MetaDataManager;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.spi.PersistentDescriptor;

/**
 * This class implements a PersistentMapping interface using a RelationResolver to return Relations.
 */
public class MappingResolver extends MetaDataManager implements PersistentMapping
{
	/**
	 * Stays null after the no-argument constructor until setRelationResolver is called.
	 */
	protected RelationResolver	resolver=null;
	protected CTLogger			category=null;
	
	/**
	 * Constructor
	 */
	public MappingResolver()
	{
		super();
		// The logger is created here because the other constructor chains to this one, so it
		// exists before setRelationResolver may need to log a null resolver.
		category=LoggingManager.getLogger(getClass());
	}
	
	/**
	 * Constructor
	 * @param resolver -- RelationResolver class.
	 * @exception PeerException - Thrown when resolver is null.
	 */
	public MappingResolver(RelationResolver resolver) throws PeerException
	{
		this();
		setRelationResolver(resolver);
	}
	
	/**
	 * Get the relational resolver.
	 * @return RelationResolver -- The relation resolver.
	 */
	public RelationResolver getRelationResolver()
	{
		return resolver;
	}
	
	/**
	 * Set the relational resolver.
	 * @param resolver -- The relation resolver.
	 * @exception PeerException - Thrown when resolver is null.
	 */
	public void setRelationResolver(RelationResolver resolver) throws PeerException
	{
		if(resolver==null)
		{
			category.error(115);
			throw new PeerException("The relation resolver is null.");
		}
		this.resolver=resolver;
	}
	
    /**
     * Look up a relation in the database for a persistent.
	 * @param persistent -- The name of the persistent
     * @return Relation -- The relation of the persistent.
	 * @exception PeerException - Thrown when the relation is not found or is wrong.
     */
	public Relation lookupRelation(String persistent) throws PeerException
	{
		try
		{
			PersistentDescriptor descriptor=super.lookupMetaData(persistent);
			// A name without registered metadata is reported as a PeerException instead of being
			// passed on to the resolver.
			if(descriptor==null)
			{
				Object[] array=new Object[] { persistent };
				throw new PeerException(category.error(116,array));
			}
			
			// The relation is looked up by the descriptor's persist location, not by the
			// persistent name.
			return resolver.lookup(descriptor.getPersistLocation());
		}
		catch(RelationException e)
		{
			// Keeps both the persistent name and the resolver's message in the error.
			Object[] array=new Object[] { persistent,e.getMessage() };
			throw new PeerException(category.error(117,array));
		}
	}
}
