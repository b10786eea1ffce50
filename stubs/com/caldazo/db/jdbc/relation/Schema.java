/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.relation;

import com.caldazo.jdbc.relation.dictionary.SchemaNameSpace;

/**
 * The relations of a session configuration.
 */
public class Schema extends com.caldazo.jdbc.relation.dictionary.Schema {

    public Schema(SchemaNameSpace space) {
        super(space);
    }

    public Relation lookup(String name) {
        return (Relation) super.lookup(name);
    }

    public Relation lookupRelationByRefName(String refName) {
        return (Relation) super.lookupRelationByRefName(refName);
    }
}
