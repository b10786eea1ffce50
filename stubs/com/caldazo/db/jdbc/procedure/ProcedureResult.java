/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.procedure;

import java.sql.ResultSet;

/**
 * The rows a procedure gave, if any.
 */
public class ProcedureResult extends com.caldazo.jdbc.procedure.ProcedureResult {

    public ProcedureResult(ResultSet results) {
        super(results);
    }
}
