package com.caldazo.db.persist.peer.callable;

import com.caldazo.db.jdbc.connection.ConnectionException;
import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.procedure.StoredProcedure;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.peer.ProceduralPeer;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.transaction.common.TransactionException;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Procedural peer executing stored procedures on a single connection.
 */
public class CallablePeer implements ProceduralPeer {
    
    // The connection provided at construction.
    protected GenericConnection connection = null;

    private CTLogger category = null;
    
    /** Constructor */
    public CallablePeer(GenericConnection connection) {
        // Must run before setGenericConnection, because the validation there calls category.error
        // to build its messages and would fail on a null logger.
        category = LoggingManager.getLogger(this.getClass());
        setGenericConnection(connection);
    }

    /**
     * Return the genericConnection
     */
    public GenericConnection getGenericConnection() {
        return connection;
    }

    /**
     * Set the genericConnection
     */
    public void setGenericConnection(GenericConnection connection) {
        // Rejects a null or already-closed connection. On rejection the field keeps its previous
        // value, so a constructor call fails and no peer is created.
        if ( connection == null ) {
            String error = category.error(349);
            throw new IllegalArgumentException(error);
        }
        
        if ( connection.isClosed() ) {
            String error = category.error(350);
            throw new IllegalArgumentException(error);
        }

        this.connection = connection;
    }

    /* Trasaction related functions */

    /**
     * Post transaction start - a hook for the persistence mechanism to perform
     * setup/validation/initialisation/etc for objects interested in
     * transactions.
     * <p>
     * 
     * @throws TransactionException
     *             for any problems.
     */
    public void begin() throws TransactionException {
        // do nothing
    }

    /**
     * Pre transaction commit - a hook for the persistence mechanism to flush
     * out any remaining cached items in persistence specific way. <p>
     * 
     * @throws TransactionException
     *             for any problems.
     */
    public void prepare() throws TransactionException {
        // do nothing
    }

    /**
     * Release the connection correctly back to the pool. <p>
     * 
     */
    public void release() {
        // Same effect as close(). The connection is handed back to the pool, but the field stays
        // set.
        close();
    }

    /**
     * Close the connection correctly back to the pool. <p>
     * 
     */
    public void close() {
        if (connection != null)
            connection.release();
    }

    public void flush() throws PersistenceException {

    }

    /**
     * Return the connection
     */
    public Connection getConnection() {
        return connection.getConnection();
    }
    

    /**
     * Reconnect the prepared peer. <p> 
     *
     */    
    public boolean reconnect() {
        try {
            // A ConnectionException is logged and reported as false rather than thrown, so callers
            // must check the result.
            return connection.reconnect();
        } 
        catch (ConnectionException e) {
            category.error(308, e);
            return false;
        }
    }
    
    /* Transaction related functions */

    /**
     * Commits the connection used in this peer. <p>
     * 
     * @throws TransactionException
     *             if any errors occur.
     */
    public void commit() throws TransactionException {
        if (category.isDebug4On()) {
            category.debug4("Committing on the prepared peer");
        }
        
        try {
            connection.commit();
        } 
        catch (ConnectionException exception) {
            // Only the logged message reaches the TransactionException; the ConnectionException
            // itself is not chained as the cause.
            String error = category.error(334, exception); 
            throw new TransactionException(error);
        }
    }

    /**
     * Perfoms a DB rollback on the connection used in this prepared peer. <p>
     * 
     * @throws TransactionException
     *             if any errors occur.
     */
    public void rollback() throws TransactionException {
        if (category.isDebug4On()) {
            category.debug4("Rolling back on the prepared peer");
        }
          
        try {
            // Unlike commit(), any Exception here becomes a TransactionException, not just
            // ConnectionException.
            connection.rollback();
        }
        catch (Exception exception) {
            String error = category.error(335, exception);
            throw new TransactionException(error);
        }
    }
    
    /** Stored procedures */
    public StoredProcedure getStoredProcedure(String procedureName) throws PersistenceException {
        try {
            // May return null. execute and executeUpdate treat null as a procedure the connection
            // does not support.
            return connection.getStoredProcedure(procedureName);
        } 
        catch (ConnectionException exception) {
            throw new PersistenceException(exception);
        }
        catch (SQLException exception) {
            throw new PersistenceException(exception);
        }
    }

    /** Creates a database array of the given type */    
    public Array makeArray(String typeName, Object elements) 
        throws PersistenceException {
        try {    
            return connection.makeArray(typeName, elements);
        }
        catch (SQLException exception) {
            throw new PersistenceException(exception);
        }
    }

    /** Executes a stored procedure */
    public Map execute(String procedureName, Map args) 
        throws PersistenceException {
        StoredProcedure procedure = getStoredProcedure(procedureName);        
        if (procedure == null)
            throw new PersistenceException("The procedure, " + procedureName + ", is not supported.");
            
        try {
            // The procedure runs on this peer's single connection, so it takes part in that
            // connection's commit/rollback.
            return procedure.execute(args);
        }
        catch (SQLException exception) {
            // In cas d'une connexion morte et donc probablement un ResultSet null,
            // on tente une reconnection de toute façon
            checkConnection(exception.getErrorCode());
          
            // The call is never retried after checkConnection; the caller always gets the original
            // SQLException wrapped, whether or not a reconnect succeeded.
            throw new PersistenceException(exception);
        }            
    }

    /** Executes a stored procedure */
    public void executeUpdate(String procedureName, Map args) 
        throws PersistenceException {
        StoredProcedure procedure = getStoredProcedure(procedureName);
        if (procedure == null)
            throw new PersistenceException("The procedure, " + procedureName + ", is not supported.");

        try {    
            procedure.executeUpdate(args);
        }
        catch (SQLException exception) {
            // In cas d'une connexion morte
            checkConnection(exception.getErrorCode());
          
            // As in execute, the check happens before rethrowing, and the update is not replayed
            // on the new connection.
            throw new PersistenceException(exception);
        }
    }

    // Reconnecte la connection si celle-ci est morte
    private void checkConnection(int errorCode) {
        if (category.isDebug4On())
            category.debug4("Checking DB connection. Errorcode:" + errorCode);
            
        // Every SQLException leads here; the error code is only logged. A closed connection is
        // reconnected directly. An open one is probed with a metadata call, and if that throws it
        // is closed and then reconnected.
        boolean tryReconnect = false;
        if (connection.isClosed()) {
            if (category.isDebug2On())
                category.debug2("DB Connection is closed. Attempting to reconnect...");
                
            tryReconnect = true;                
        }
        else {
            // Test DB Connection by query metadata
            if (category.isDebug2On())
                category.debug2("DB Connection is still open. Querying metadata...");
        
            try {
                connection.getDatabaseMetaData();                        
            }
            catch (Exception ex) {
                tryReconnect = true;
                // Closed before the reconnect below, so the reconnect always starts from a closed
                // connection in this path.
                connection.close();
            }
        }
        
        if (tryReconnect) {
            if (category.isDebug1On())
                category.debug1("Attempting to reconnect");                
                
            try {
                // A failed reconnect is only logged at debug level, so the caller's
                // PersistenceException is the only failure that propagates.
                connection.reconnect();
            }
            catch (Exception e) {
                if (category.isDebug1On())
                    category.debug1("Reconnection has failed.");
            }
        }
    }
}
