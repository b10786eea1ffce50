/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.expression;

/**
 * An expression that cannot be built or formatted.
 */
public class ExpressionException extends Exception {

    public ExpressionException(String message) {
        super(message);
    }

    public ExpressionException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
