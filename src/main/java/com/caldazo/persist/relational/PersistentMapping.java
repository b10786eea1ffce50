package com.caldazo.persist.relational;

import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.persist.metadata.MetaDataRegistry;
import com.caldazo.persist.peer.PeerException;

/**
 * This interface is implemented in order to lookup
 * the relation for a persistent descriptor.
 */
public interface PersistentMapping extends MetaDataRegistry
{
    /**
     * Look up a relation in the database for a persistent.
	 * @param persistent -- The name of the persistent
     * @return Relation -- The relation of the persistent.
	 * @exception PeerException - Thrown when the relation is not found or is wrong.
     */
	public Relation lookupRelation(String persistent) throws PeerException;
}
