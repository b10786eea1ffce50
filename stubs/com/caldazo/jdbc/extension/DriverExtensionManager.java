/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.extension;

import com.caldazo.jdbc.connection.GenericConnection;
import java.sql.Connection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Driver settings kept for a JDBC connection: its default batch size, the
 * number of rows a batched statement gathers before it is sent.
 */
public class DriverExtensionManager {

    private static final DriverExtensionManager manager = new DriverExtensionManager();

    private static final Map<Connection, Integer> batchSizes = new WeakHashMap<>();

    public static DriverExtensionManager getDriverExtensionManager() {
        return manager;
    }

    public synchronized int getConnectionDefaultBatchSize(GenericConnection connection) {
        return batchSizes.getOrDefault(connection.getConnection(), 1);
    }

    public synchronized void setConnectionDefaultBatchSize(GenericConnection connection, int size) {
        batchSizes.put(connection.getConnection(), size);
    }
}
