/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation.dictionary;

/**
 * Finds the relation that a location names.
 */
public interface RelationResolver {

    Relation lookup(String location) throws RelationException;
}
