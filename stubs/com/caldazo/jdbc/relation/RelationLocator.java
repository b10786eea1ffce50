/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation;

import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.relation.dictionary.RelationException;
import com.caldazo.jdbc.relation.dictionary.RelationResolver;
import com.caldazo.jdbc.relation.dictionary.Schema;
import com.caldazo.jdbc.relation.dictionary.SchemaBroker;
import com.caldazo.jdbc.relation.dictionary.SchemaNameSpace;

/**
 * Finds relations by name in the schema that the broker holds for a name
 * space.
 */
public class RelationLocator implements RelationResolver {

    private final SchemaNameSpace space;

    public RelationLocator(SchemaNameSpace space) throws RelationException {
        if (space == null) {
            throw new RelationException("The name space is null.");
        }
        this.space = space;
    }

    public Relation lookup(String location) throws RelationException {
        Schema schema = (Schema) SchemaBroker.getSchemaBroker().lookup(space);
        Relation relation = schema == null ? null : schema.lookup(location);
        if (relation == null) {
            throw new RelationException("No relation " + location + " in schema " + space);
        }
        return relation;
    }
}
