/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.procedure;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * An update whose runs are added to its statement's batch.
 */
public class BatchPreparedUpdateProcedure extends PrecompiledProcedure {

    public BatchPreparedUpdateProcedure(com.caldazo.jdbc.procedure.BatchPreparedUpdateProcedure procedure) {
        super(procedure);
    }

    public PreparedStatement getStatement() throws SQLException {
        return procedure.getStatement();
    }
}
