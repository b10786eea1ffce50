/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation.dictionary;

import com.caldazo.jdbc.namespace.NameSpaceException;
import java.util.HashMap;
import java.util.Map;

/**
 * The name space of a database schema, named after its user, in upper case:
 * one instance a name.
 */
public final class SchemaNameSpace {

    private static final Map<String, SchemaNameSpace> spaces = new HashMap<>();

    private final String name;

    private SchemaNameSpace(String name) {
        this.name = name;
    }

    public static synchronized SchemaNameSpace getNameSpace(String name) throws NameSpaceException {
        if (name == null || name.length() == 0) {
            throw new NameSpaceException("The schema name is empty.");
        }
        return spaces.computeIfAbsent(name.toUpperCase(), SchemaNameSpace::new);
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
