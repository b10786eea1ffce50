/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.procedure;

import java.sql.ResultSet;

/**
 * What a procedure gave: the rows of a query, or the count of an update.
 */
public class ProcedureResult {

    private final ResultSet results;
    private final int count;

    public ProcedureResult(ResultSet results) {
        this.results = results;
        this.count = -1;
    }

    public ProcedureResult(int count) {
        this.results = null;
        this.count = count;
    }

    public ResultSet getAsResultSet() {
        return results;
    }

    public int getUpdateCount() {
        return count;
    }
}
