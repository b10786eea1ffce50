/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.expression.conditions;

import com.caldazo.jdbc.expression.ExpressionException;

/**
 * A condition of a filter, around its operator.
 */
public abstract class Condition {

    protected String condition;

    public Condition(String condition) {
        this.condition = condition;
    }

    public abstract String format() throws ExpressionException;

    /**
     * Shows the visitor the parameters of this condition.
     */
    public abstract void accept(ConditionVisitor visitor) throws ExpressionException;
}
