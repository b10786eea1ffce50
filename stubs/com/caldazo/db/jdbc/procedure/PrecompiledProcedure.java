/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.procedure;

import com.caldazo.db.jdbc.connection.GenericConnection;

/**
 * A prepared statement whose parameters are bound in order, run on the
 * connection given.
 */
public class PrecompiledProcedure implements Procedure {

    protected final com.caldazo.jdbc.procedure.PrecompiledProcedure procedure;

    public PrecompiledProcedure(com.caldazo.jdbc.procedure.PrecompiledProcedure procedure) {
        this.procedure = procedure;
    }

    public String getQuery() {
        return procedure.getQuery();
    }

    /**
     * @return the rows of a query, else null
     */
    public ProcedureResult execute(GenericConnection connection, Object[] values) throws Exception {
        procedure.setGenericConnection(connection);
        com.caldazo.jdbc.procedure.ProcedureResult result = procedure.execute(values);
        return result == null ? null : new ProcedureResult(result.getAsResultSet());
    }

    public void close() {
        procedure.close();
    }

    public String toString() {
        return getQuery();
    }
}
