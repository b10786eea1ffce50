/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.procedure;

import com.caldazo.jdbc.expression.Expression;

/**
 * Makes procedures whose updates go to a batch.
 */
public class BatchPreparedUpdateProcedureService extends PreparedProcedureService {

    public PrecompiledProcedure getUpdateProcedure(Expression expression) throws ProcedureException {
        return connect(new BatchPreparedUpdateProcedure(format(expression), parameters(expression)));
    }
}
