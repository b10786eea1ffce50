/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.expression;

/**
 * A part of an expression that stands for a field.
 */
public interface ExpressionAttribute {

    String format() throws ExpressionException;
}
