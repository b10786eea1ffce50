/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.expression.conditions;

import com.caldazo.jdbc.expression.ExpressionException;
import java.util.ArrayList;
import java.util.List;

/**
 * The conditions of a filter, in order.
 */
public class Conditions {

    private final List<Condition> conditions = new ArrayList<>();

    public void add(Condition condition) throws ExpressionException {
        if (condition == null) {
            throw new ExpressionException("The condition is null.");
        }
        conditions.add(condition);
    }

    /**
     * Shows the visitor each condition, then its parameters.
     */
    public void accept(ConditionVisitor visitor) throws ExpressionException {
        for (Condition condition : conditions) {
            visitor.visit(condition);
            condition.accept(visitor);
        }
    }
}
