/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.procedure;

import com.caldazo.jdbc.connection.GenericConnection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared statement with typed parameters, run on the connection last
 * given. Closing it closes the statement, which is prepared again at the
 * next run.
 */
public class PrecompiledProcedure {

    protected final String query;
    protected final Parameter[] parameters;
    protected final boolean select;
    protected GenericConnection connection;
    protected PreparedStatement statement;

    public PrecompiledProcedure(String query, Parameter[] parameters, boolean select) {
        this.query = query;
        this.parameters = parameters;
        this.select = select;
    }

    public String getQuery() {
        return query;
    }

    public void setGenericConnection(GenericConnection connection) {
        if (connection != this.connection) {
            close();
            this.connection = connection;
        }
    }

    public ProcedureResult execute(ParameterFinder finder) throws ProcedureException {
        Object[] values = new Object[parameters.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = finder.getParameterValue(parameters[i]);
        }
        return execute(values);
    }

    /**
     * Runs the statement with the parameters' values, in order.
     */
    public ProcedureResult execute(Object[] values) throws ProcedureException {
        try {
            PreparedStatement prepared = getStatement();
            for (int i = 0; i < parameters.length; i++) {
                parameters[i].getType().bind(prepared, i + 1, values[i]);
            }
            return run(prepared);
        } catch (SQLException e) {
            throw new ProcedureException(e);
        }
    }

    /**
     * @return the rows of a query, else null
     */
    protected ProcedureResult run(PreparedStatement prepared) throws SQLException {
        if (select) {
            return new ProcedureResult(prepared.executeQuery());
        }
        prepared.executeUpdate();
        return null;
    }

    public PreparedStatement getStatement() throws SQLException {
        if (statement == null) {
            statement = connection.getConnection().prepareStatement(query);
        }
        return statement;
    }

    public void close() {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                // nothing more to release
            }
            statement = null;
        }
    }

    public String toString() {
        return query;
    }
}
