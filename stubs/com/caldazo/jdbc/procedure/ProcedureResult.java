/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.procedure;

import java.sql.ResultSet;

/**
 * The rows a query procedure gave.
 */
public class ProcedureResult {

    private final ResultSet results;

    public ProcedureResult(ResultSet results) {
        this.results = results;
    }

    public ResultSet getAsResultSet() {
        return results;
    }
}
