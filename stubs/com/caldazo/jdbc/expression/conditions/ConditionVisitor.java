/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.expression.conditions;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.type.dictionary.TypeDescriptor;

/**
 * Visits the conditions of an expression and the fields of its parameters.
 */
public interface ConditionVisitor {

    /** Meets a condition, before its parameters. */
    void visit(Condition condition) throws ExpressionException;

    /** Meets a parameter of the field's own type. */
    void visit(FieldDescriptor field) throws ExpressionException;

    /** Meets a parameter of the field bound as another type. */
    void visit(FieldDescriptor field, TypeDescriptor type) throws ExpressionException;
}
