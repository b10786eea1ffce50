/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.sql;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.expression.conditions.Condition;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.type.dictionary.TypeDescriptor;

/**
 * Writes the conditions it visits, one after the other, as an SQL clause.
 */
public class FormatConditionsSQL implements ConditionVisitor {

    private final StringBuilder buffer = new StringBuilder();

    public void visit(Condition condition) throws ExpressionException {
        buffer.append(condition.format());
    }

    public void visit(FieldDescriptor field) {
    }

    public void visit(FieldDescriptor field, TypeDescriptor type) {
    }

    public String format() throws FormatException {
        return buffer.toString();
    }
}
