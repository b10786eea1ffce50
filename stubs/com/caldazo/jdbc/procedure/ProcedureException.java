/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.procedure;

/**
 * A procedure that cannot be made or run.
 */
public class ProcedureException extends Exception {

    public ProcedureException(String message) {
        super(message);
    }

    public ProcedureException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
