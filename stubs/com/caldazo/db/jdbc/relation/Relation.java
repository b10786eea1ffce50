/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.relation;

import java.util.HashMap;
import java.util.Map;

/**
 * A relation with its named queries.
 */
public class Relation extends com.caldazo.jdbc.relation.dictionary.Relation {

    private final Map<String, Query> queries = new HashMap<>();

    public Relation(String name, String refName) {
        super(name, refName, new FieldDescriptors());
    }

    public FieldDescriptors getFieldDescriptors() {
        return (FieldDescriptors) super.getFieldDescriptors();
    }

    public FieldDescriptor lookup(String fieldName) {
        return (FieldDescriptor) super.lookup(fieldName);
    }

    public void addQuery(Query query) {
        queries.put(query.getName(), query);
    }

    /**
     * @return the query of that name, or null
     */
    public Query lookupQuery(String name) {
        return queries.get(name);
    }
}
