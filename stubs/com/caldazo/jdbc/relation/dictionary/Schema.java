/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation.dictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The relations of a name space, by name in upper case, in the order added.
 */
public class Schema {

    private final SchemaNameSpace space;
    private final Map<String, Relation> relations = new LinkedHashMap<>();

    public Schema(SchemaNameSpace space) {
        this.space = space;
    }

    public SchemaNameSpace getSchemaNameSpace() {
        return space;
    }

    /**
     * Adds a relation, in place of one of the same name.
     */
    public synchronized void add(Relation relation) throws RelationException {
        if (relation == null) {
            throw new RelationException("The relation is null.");
        }
        relation.setSchemaNameSpace(space);
        relations.put(relation.getRelationName(), relation);
    }

    /**
     * @return the relation of that name, or null
     */
    public synchronized Relation lookup(String name) {
        return name == null ? null : relations.get(name.toUpperCase());
    }

    /**
     * @return the relation of that reference name, or null
     */
    public synchronized Relation lookupRelationByRefName(String refName) {
        for (Relation relation : relations.values()) {
            if (refName.equals(relation.getRefName())) {
                return relation;
            }
        }
        return null;
    }

    /**
     * @return the names of the relations
     */
    public synchronized Collection getRelations() {
        return new ArrayList<>(relations.keySet());
    }
}
