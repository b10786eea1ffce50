/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.expression;

import com.caldazo.jdbc.expression.conditions.ConditionVisitor;

/**
 * An SQL expression: its text, where "?" marks each parameter, and its
 * parameters, which a visitor meets in the order of the text.
 */
public interface Expression {

    String format() throws ExpressionException;

    void accept(ConditionVisitor visitor) throws ExpressionException;
}
