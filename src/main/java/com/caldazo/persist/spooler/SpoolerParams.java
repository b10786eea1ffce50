/*
 * Holds spooler settings as protected fields for subclasses; only the reconnect delay and the
 * reconnect count have public getters, which return recoverySleep and recoveryAttempts.
 */
package com.caldazo.persist.spooler;

/**
 * Base class for configurable spooler parameters
 */

public class SpoolerParams {
    protected String sessionFile;
    protected int jdbcExtensionBatchSize;
    protected int batchThreshold;
    protected long refreshConnection;

    public long getReconnectDelay() {
        return recoverySleep;
    }

    public int getNumberOfReconnects() {
        return recoveryAttempts;
    }

    protected int recoveryAttempts;
    protected long recoverySleep;

    protected long flushSleep;
    protected boolean forcedCommit;

    protected boolean createTables;

}
