/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.procedure;

import com.caldazo.jdbc.connection.GenericConnection;
import com.caldazo.jdbc.expression.Expression;

/**
 * Makes the procedure of an expression.
 */
public interface PrecompiledProcedureFactory {

    void setGenericConnection(GenericConnection connection);

    PrecompiledProcedure getQueryProcedure(Expression expression) throws ProcedureException;

    PrecompiledProcedure getUpdateProcedure(Expression expression) throws ProcedureException;
}
