/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.relation;

/**
 * A named query of a relation: its SQL and the columns of its values, in
 * order, as a comma separated list.
 */
public class Query {

    private final String name;
    private final String query;
    private final String preparedAttributes;

    public Query(String name, String query, String preparedAttributes) {
        this.name = name;
        this.query = query;
        this.preparedAttributes = preparedAttributes;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public String getPreparedAttribues() {
        return preparedAttributes;
    }

    public String toString() {
        return name + ": " + query;
    }
}
