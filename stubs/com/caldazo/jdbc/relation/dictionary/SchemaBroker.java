/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation.dictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the schema of each name space, as session files register them.
 */
public final class SchemaBroker {

    private static final SchemaBroker broker = new SchemaBroker();

    private final Map<SchemaNameSpace, Schema> schemas = new HashMap<>();

    public static SchemaBroker getSchemaBroker() {
        return broker;
    }

    /**
     * @return the schema of the name space, or null
     */
    public synchronized Object lookup(SchemaNameSpace space) {
        return schemas.get(space);
    }

    /**
     * @return the schema of the name space, made empty if it had none
     */
    public synchronized Schema register(SchemaNameSpace space) {
        return schemas.computeIfAbsent(space, Schema::new);
    }
}
