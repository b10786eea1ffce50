/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.procedure;

import com.caldazo.db.jdbc.relation.FieldDescriptor;

/**
 * Makes procedures whose updates go to a batch.
 */
public class BatchPreparedUpdateProcedureFactory extends PreparedProcedureFactory {

    public PrecompiledProcedure getUpdateProcedure(String sql, FieldDescriptor[] parameters) {
        return new BatchPreparedUpdateProcedure(new com.caldazo.jdbc.procedure.BatchPreparedUpdateProcedure(sql, parameters(parameters)));
    }
}
