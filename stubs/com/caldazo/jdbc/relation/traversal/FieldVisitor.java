/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation.traversal;

/**
 * Visits the fields of a relation, in order.
 */
public interface FieldVisitor {

    void visit(FieldHelper helper) throws TraversalException;
}
