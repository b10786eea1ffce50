/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation.traversal;

/**
 * A field as a visitor of a relation's fields sees it.
 */
public interface FieldHelper {

    String getFieldName();
}
