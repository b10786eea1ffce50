/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.procedure;

import com.caldazo.jdbc.connection.GenericConnection;
import com.caldazo.jdbc.extension.DriverExtensionManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * An update whose runs are added to the statement's batch, which its owner
 * executes. The batch is sent on its own once it holds the connection's
 * default batch size of rows added since it was last sent or cleared.
 */
public class BatchPreparedUpdateProcedure extends PrecompiledProcedure {

    private int rows;

    public BatchPreparedUpdateProcedure(String query, Parameter[] parameters) {
        super(query, parameters, false);
    }

    protected ProcedureResult run(PreparedStatement prepared) throws SQLException {
        prepared.addBatch();
        int size = DriverExtensionManager.getDriverExtensionManager().getConnectionDefaultBatchSize(connection);
        if (size > 1 && ++rows >= size) {
            prepared.executeBatch();
        }
        return null;
    }

    /**
     * The statement, whose batch the owner sends too: sending or clearing it,
     * by whoever, counts the rows again from none.
     */
    public PreparedStatement getStatement() throws SQLException {
        if (statement == null) {
            PreparedStatement prepared = super.getStatement();
            statement = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {PreparedStatement.class}, (proxy, method, args) -> {
                        if (method.getName().equals("executeBatch") || method.getName().equals("clearBatch")) {
                            rows = 0;
                        }
                        try {
                            return method.invoke(prepared, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }
        return statement;
    }

    public void setGenericConnection(GenericConnection connection) {
        this.connection = connection;
    }

    /**
     * Drops the rows batched and not executed; the statement is kept for
     * the owner, which executes its batches.
     */
    public void close() {
        if (statement != null) {
            try {
                statement.clearBatch();
            } catch (SQLException e) {
                // the statement is unusable, so it holds no rows either
            }
        }
    }
}
