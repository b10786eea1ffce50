package com.caldazo.db.persist.peer;

import com.caldazo.db.jdbc.connection.ConnectionException;
import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.oracle.tools.AutoTableCreator;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.metadata.PersistentProperty;
import com.caldazo.db.persist.session.PersistentIterator;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.util.FastTokenizer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

//************************************************************************************************************
/**
 * A partial PersistentPeer implementation that handles logging, connection and
 * API method calls.
 * 
 * @see java.sql.Statement
 * 
 */
public abstract class AbstractPeer implements PersistentPeer {
    /** Conexion sobre la que funciona el Peer */
    protected GenericConnection connection = null;

    /** Objeto de logging */
    protected CTLogger category = null;

    /**
     * Todas las clases persistentes que van a intercervenir en un Peer se
     * pasan como atributo en un Map que contiene la descripcion de las mismas
     */
    protected PersistentClassDescriptors classDescriptors = null;

    /**
     * Constructor del peer de conexiones
     * 
     * @param connection
     *            la conexion que va a usar el peer
     * @param classDescriptors
     *            el mapa de descriptores de relaciones a traves de los que se
     *            efectuara la persistencia asociada al peer
     */
    public AbstractPeer(GenericConnection connection, PersistentClassDescriptors classDescriptors) {
        // The logger must exist before setGenericConnection, which logs errors 349 and 350 through
        // it.
        category = LoggingManager.getLogger(this.getClass());

        setGenericConnection(connection);

        // Descriptors are checked before validateOrCreateTables iterates over them.
        if (classDescriptors == null)
            throw new IllegalArgumentException();

        this.classDescriptors = classDescriptors;

        // This runs inside the constructor, so a subclass override executes before the subclass's
        // own fields are initialised.
        validateOrCreateTables();
    }

    /**
     * Get the underlying Connection. This provides access to the JDBC objects
     * used by the Peer.
     * 
     * @return The underlying JDBC Connection.
     */
    public Connection getConnection() {
        return connection.getConnection();
    }

    /**
     * Attempt to reconnect the underlying JDBC connection. This can be used to
     * repair stalled connections.
     * 
     * @return true if the connection was successfully re-established, false if
     *         not
     */
    public boolean reconnect() {
        try {
            // A failed reconnect is logged as error 308 and reported as false rather than thrown.
            return connection.reconnect();
        } catch (ConnectionException e) {
            category.error(308, e);
            return false;
        }
    }

    public GenericConnection getGenericConnection() {
        return connection;
    }

    /**
     * Set a new connection in the Peer. If the connection passed to this method
     * is not null and not closed, this method sets it as the active connection
     * for the Peer. Statements created afterwards use the new connection.
     * 
     * @param connection
     *            the underlying connection of the peer
     * @see java.sql.Statement
     */
    public void setGenericConnection(GenericConnection connection) {
        // A null or closed connection is rejected, and any previous connection stays in place.
        if (connection == null) {
            String error = category.error(349);
            throw new IllegalArgumentException(error);
        } else
            if (connection.isClosed()) {
                String error = category.error(350);
                throw new IllegalArgumentException(error);
            }

        this.connection = connection;
    }

    /*
     * Valida las tablas asociadas a las clases persistentes
     */
    protected void validateOrCreateTables() {
        // Each descriptor's table is validated on its own. A SQLException or ConnectionException
        // is logged as error 348 and the loop continues with the next table.
        AutoTableCreator tableCreator = new AutoTableCreator();

        Iterator iter = classDescriptors.values().iterator();
        while (iter.hasNext()) {
            try {
                PersistentClassDescriptor descriptor = (PersistentClassDescriptor) iter.next();

                tableCreator.validate(connection, descriptor.getRelation());
            } catch (SQLException e) {
                category.error(348, e);
            } catch (ConnectionException e) {
                category.error(348, e);
            }
        }
    }

    // ********************************************************************************************
    // Utility methods for the peers to maintain consistency
    // ********************************************************************************************

    protected Statement getStatement() throws PersistenceException {
        try {
            return connection.getStatement();
        } catch (ConnectionException exception) {
            String error = category.error(332, exception);
            throw new PersistenceException(error);
        }
    }

    protected void close(ResultSet results) {
        if (results == null) {
            return;
        }

        try {
            results.close();
            results = null;
        } catch (SQLException exception) {
            category.error(340);
        }
    }

    /**
     * A null statement is ignored, and close failures are logged, not thrown.
     */
    protected void close(Statement statement) {
        if (statement == null) {
            return;
        }

        try {
            statement.close();
        } catch (SQLException exception) {
            category.error(339, exception);
        }
    }

    /**
     * A null iterator is ignored.
     */
    protected void release(PersistentIterator iterator) {
        if (iterator == null) {
            return;
        }

        iterator.release();
    }

    /*
     * This method deals with the parameters to format the sql query string
     * which will be executed in the db.
     */
    protected String formatParameterValues(String parameters, String query, PersistentClassDescriptor descriptor,
            Object[] values) {

        // parameters lists comma-separated column names. The i-th name formats values[i] with that
        // column's field type and fills placeholder {i}.
        FastTokenizer tokenizer = new FastTokenizer(",");
        List attrList = tokenizer.parse(parameters);

        PersistentProperty property = null;
        String columnName = null;
        FieldDescriptor fieldDescriptor = null;
        List propList = null;

        Object[] formattedValues = new Object[values.length];
        for (int i = 0; i < attrList.size(); i++) {
            columnName = ((String) attrList.get(i)).trim();
            propList = descriptor.lookupPropertiesByColumn(columnName);
            // Columns with no mapped property leave their slot null, which MessageFormat renders
            // as "null".
            if (propList == null || propList.size() == 0)
                continue;

            // When several properties map to the same column, the first one's field type is used.
            property = (PersistentProperty) propList.get(0);
            fieldDescriptor = property.getFieldDescriptor(columnName);

            formattedValues[i] = fieldDescriptor.getFieldType().formatForSQLStatement(values[i]);
        }

        // MessageFormat treats a single quote as an escape, so quotes are doubled to stay literal
        // while placeholders are still filled. For example, "name = '{0}'" with the value x
        // becomes "name = 'x'".
        return MessageFormat.format(query.replace("'", "''"), formattedValues);
    }
}
