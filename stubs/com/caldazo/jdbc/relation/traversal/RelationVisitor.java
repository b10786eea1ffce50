/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation.traversal;

import com.caldazo.jdbc.relation.dictionary.Relation;

/**
 * Visits a whole relation, such as a formatter of its DDL.
 */
public interface RelationVisitor {

    void visit(Relation relation);
}
