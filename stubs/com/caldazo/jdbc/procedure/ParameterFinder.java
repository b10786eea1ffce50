/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.procedure;

/**
 * Gives the value of each parameter of a procedure.
 */
public interface ParameterFinder {

    Object getParameterValue(Parameter parameter) throws ProcedureException;
}
