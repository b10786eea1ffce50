/*
 * Builds SQL text for each persistent object from its class descriptor and runs it through JDBC
 * statements on a single GenericConnection. begin() obtains one shared Statement into the
 * statement field, and insert, update and delete(Object) all run on it, so begin() must be called
 * before them. prepare, commit and rollback then close that shared statement. The query-name
 * methods look up a named Query on the class descriptor's relation, may substitute arguments into
 * its text, and run it on a statement of their own. Deletes close that statement themselves, while
 * find returns the open ResultSet, which findPersistents wraps in a PersistentIteratorImpl.
 */
package com.caldazo.db.persist.peer.dynamic;

import com.caldazo.db.jdbc.connection.ConnectionException;
import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.relation.Query;
import com.caldazo.db.persist.ObjectDeletionException;
import com.caldazo.db.persist.ObjectModifiedException;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.peer.AbstractPeer;
import com.caldazo.db.persist.session.PersistentIterator;
import com.caldazo.db.persist.session.PersistentIteratorImpl;
import com.caldazo.db.persist.sql.dynamic.FormatDeleteSQL;
import com.caldazo.db.persist.sql.dynamic.FormatInsertSQL;
import com.caldazo.db.persist.sql.dynamic.FormatSelectSQL;
import com.caldazo.db.persist.sql.dynamic.FormatUpdateSQL;
import com.caldazo.transaction.common.TransactionException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Peer whose object operations share one transaction-scoped statement, while named queries and id
 * lookups each open a separate statement.
 */
public class DynamicPeer extends AbstractPeer {
    
    /**
     * The four formatters are created once per peer in the constructor and reused for every call.
     */
    protected FormatInsertSQL insert = null;

    protected FormatDeleteSQL delete = null;

    protected FormatUpdateSQL update = null;

    protected FormatSelectSQL select = null;

    /**
     * Shared statement set by begin() and used by insert, update and delete(Object); prepare,
     * commit and rollback pass it to close.
     */
    protected Statement statement = null;

    /** 
     * Constructor.
     * 
     * @param connection
     *      The connection to be used for the entire peers work.
     * @param classDescriptors
     *      The set of class descriptors used for the entire peers work.
     */
    public DynamicPeer(GenericConnection connection, PersistentClassDescriptors classDescriptors) {
        // The superclass holds the connection and classDescriptors fields used by every method
        // below.
        super(connection, classDescriptors);
        insert = new FormatInsertSQL();
        delete = new FormatDeleteSQL();
        update = new FormatUpdateSQL();
        select = new FormatSelectSQL();
    }

    /* Trasaction related functions */
    
    public void begin() throws TransactionException {    
        if (category.isDebug4On()) {
            category.debug4("Pre prepare of the DynamicPeer.");
        }
        
        try {
            // A failure to obtain the statement is rewrapped so that begin() keeps its
            // TransactionException signature.
            this.statement = super.getStatement();
        }
        catch(PersistenceException exception) {
            throw new TransactionException(exception);
        }
    }
    
    /**
     * @see com.caldazo.db.persist.peer.AbstractPeer#prepare()
     */
    public void prepare() throws TransactionException {    
        if (category.isDebug4On()) {
            category.debug4("Post prepare of the BatchPeer.");
        }
        
        // Ends the object batch, so insert, update or delete(Object) need another begin() before
        // they run again.
        super.close(statement);
    }

    /*
     * Update, Delete, and Insert related functions
     */

    /**
     * @see com.caldazo.db.persist.peer.AbstractPeer#update(Object)
     */
    public void update(Object pojo) throws ObjectModifiedException, PersistenceException {

        String clazzName = pojo.getClass().getName();
        // The descriptor is found by the object's runtime class name, so a subclass needs its own
        // descriptor entry.
        PersistentClassDescriptor classDescriptor = classDescriptors.lookupClassDescriptor(clazzName);
        // The formatter renders the complete UPDATE text with the object's current values inlined
        // rather than bound as parameters.
        String sql = update.formatStatement(classDescriptor, pojo);

        if (category.isDebug4On()) {
            category.debug4("SQL update statement: " + sql);
        }

        try {
            statement.executeUpdate(sql);
        } 
        catch (SQLException exception) {
            // The failing SQL goes into the logged message, and only that message text, not the
            // SQLException, is carried by the thrown PersistenceException.
            String error = category.error(341, new Object[] {sql}, exception);
            throw new PersistenceException(error);
        }
    }

    /**
     * @see com.caldazo.db.persist.peer.AbstractPeer#delete(Object)
     */
    public void delete(Object pojo) throws ObjectDeletionException, PersistenceException {
        String clazzName = pojo.getClass().getName();
        PersistentClassDescriptor classDescriptor = classDescriptors.lookupClassDescriptor(clazzName);
        // The DELETE text is generated from the object's own values, as with update.
        String sql = delete.formatStatement(classDescriptor, pojo);

        if (category.isDebug4On()) {
            category.debug4("SQL delete statement: " + sql);
        }

        try {
            statement.executeUpdate(sql);
        } 
        catch (SQLException exception) {
            String error = category.error(342, new Object[] {sql}, exception);
            throw new PersistenceException(error);
        }
    }

    /**
     * Runs a named delete query exactly as stored, with no argument substitution, and returns the
     * row count from executeUpdate; for example, a query that removes 3 rows returns 3.
     */
    public int delete(Class clazz, String queryName) throws ObjectDeletionException, PersistenceException {

        // Lookup the query descriptor for the persistent class...
        PersistentClassDescriptor classDesc = classDescriptors.lookupClassDescriptor(clazz);
        
        Query queryObj = classDesc.getRelation().lookupQuery(queryName);
        // An unknown query name is treated as a caller error and raises IllegalArgumentException,
        // not a persistence exception.
        if (queryObj == null) {
            String error = category.error( 300, new Object[] { queryName });
            throw new IllegalArgumentException( error);
        }
          
        String query = queryObj.getQuery();

        if ( category.isDebug4On()) {
            category.debug4("Using SQL query - " + query);
        }

        Statement statement = null;

        int amountDeleted = 0;
        
        try {
            // Uses a fresh statement rather than the shared one, so this call does not depend on
            // begin().
            statement = super.getStatement();
            amountDeleted = statement.executeUpdate(query);
            
            if (category.isDebug4On()) {
                category.debug4("Deleted " + amountDeleted + " rows from database");
            }
        } 
        
        catch (SQLException e) {
            String error = category.error(352, new Object[]{query}, e);
            throw new ObjectDeletionException(error);
        }
        finally {
            // Runs on success and on failure, so the statement opened above is not left open.
            close(statement);
        }
        
        return amountDeleted;
    }

    /**
     * Runs a named delete query after writing the args into its SQL text.
     */
    public int delete(Class clazz, String queryName, Object[] args) 
        throws ObjectDeletionException, PersistenceException
    {
        // Lookup the query descriptor for the persistent class...
        PersistentClassDescriptor classDesc = classDescriptors.lookupClassDescriptor(clazz);
        Query query = classDesc.getRelation().lookupQuery(queryName);
        
        if (query == null) {
            String error = category.error(300, new Object[]{queryName});
            throw new IllegalArgumentException(error);
        }

        String sqlQuery = query.getQuery();
        String attrs = query.getPreparedAttribues();
        // Substitution happens only when the query declares prepared attributes; otherwise a
        // warning is logged and the SQL runs unchanged, with args ignored.
        if(attrs != null && attrs.length() != 0) {
            sqlQuery = formatParameterValues(attrs, sqlQuery, classDesc, args);
        }
        else {
            category.warn(384, new Object[] {queryName});
        }
                    
        if ( category.isDebug4On() )
            category.debug4("Using SQL query - " + sqlQuery);

        Statement statement = null;

        int amountDeleted = 0;
        
        try {
            statement = super.getStatement();
            amountDeleted = statement.executeUpdate(sqlQuery);
            
            if (category.isDebug4On()) {
                category.debug4("Deleted " + amountDeleted + " rows from database");
            }
        } 
        catch (SQLException e) {
            String error = category.error( 352, new Object[] { query }, e);
            throw new ObjectDeletionException(error);
        }
        finally {
            close(statement);
        }
        
        return amountDeleted;
    }
    
    /**
     * @see com.caldazo.db.persist.peer.AbstractPeer#insert(Object)
     */
    public void insert(Object pojo) throws PersistenceException {
        String clazzName = pojo.getClass().getName();
        PersistentClassDescriptor classDescriptor = classDescriptors.lookupClassDescriptor(clazzName);
        String sql = insert.formatStatement(classDescriptor, pojo);

        if (category.isDebug4On()) {
            category.debug4("SQL insert statement: " + sql);
        }

        try {
            // Note that we always use the Statement that was started in the
            // previous begin() call. This is so that all commands in this
            // pattern remain within the same transaction.
            statement.executeUpdate(sql);
        } catch (SQLException exception) {
            String error = category.error( 343, new Object[] { sql }, exception);
            throw new PersistenceException(error);
        }
    }

    
    /**
     * @see com.caldazo.db.persist.peer.AbstractPeer#get(Class, long).
     */
    public Object get(Class persistentClass, long id) 
        throws PersistenceException 
    {
        // First we lookup the CD for the pojo.
        // With the CD we are able to build the SQL query
        // that will give us our pojo.
        PersistentClassDescriptor classDescriptor = classDescriptors.lookupClassDescriptor(persistentClass);
        // Builds a SELECT for the single row matching the given id.
        String sql = select.formatStatement(classDescriptor, id);

        if (category.isDebug4On()) {
            category.debug4("SQL select statement: " + sql);
        }

        // The iterator is always released once the first object has been read.
        PersistentIteratorImpl iter = null;
        Statement statement = null;
        
        try {
            statement = super.getStatement();
            ResultSet rs = statement.executeQuery(sql);

            // The iterator takes over the result set, so the statement is not closed directly on
            // this path.
            iter = new PersistentIteratorImpl(classDescriptor, rs);
            // Asks for at most one object; an empty array means no row matched, and the method
            // then returns null.
            Object[] objs = iter.getNext(1);
            
            if (objs.length <= 0)
                return null;
            else
                return objs[0];
        } 
        catch (SQLException exception) {
            String error = category.error(355, new Object[]{sql}, exception);
            throw new PersistenceException(error);
        }
        finally {
            // The statement is closed here only when the iterator was never built, for example
            // when executeQuery threw; otherwise release(iter) is left to handle it.
            if (iter == null)
                close(statement);
            super.release(iter);
        }
    }

    /**
     * @see com.caldazo.db.persist.peer.AbstractPeer#find(Class, String)
     */
    public ResultSet find(Class clazz, String queryName) 
        throws PersistenceException, IllegalArgumentException
    {
        // Lookup the query descriptor for the persistent class...
        PersistentClassDescriptor classDesc = classDescriptors.lookupClassDescriptor(clazz);
        Query query = classDesc.getRelation().lookupQuery(queryName);
        if (query == null) {
            String error = category.error(300, new Object[]{queryName});
            throw new IllegalArgumentException(error);
        }

        String sqlQuery = query.getQuery();
            
        if ( category.isDebug4On()) {
            category.debug4("Using SQL query - " + sqlQuery);
        }

        // Execute the query with the database and return the 
        // raw result set.
        Statement statement = null;
        try {
            // The statement comes straight from the connection and is not closed on success,
            // because the returned ResultSet depends on it; the caller becomes responsible for
            // both.
            statement = connection.getStatement();
            return statement.executeQuery(sqlQuery);
        } 
        catch (ConnectionException exception) {
            // A ConnectionException means no statement was obtained, so there is nothing to close.
            throw new PersistenceException(exception);
        }
        catch (SQLException exception) {
            // On an SQL failure no ResultSet is returned, so the statement is closed here.
            close(statement);
            throw new PersistenceException(exception);
        }
    }

    /**
     * @see com.caldazo.db.persist.peer.AbstractPeer#find(Class, String, Object[])
     */
    public ResultSet find(Class clazz, String queryName, Object[] args) 
        throws PersistenceException
    {
        // Lookup the query descriptor for the persistent class...
        PersistentClassDescriptor classDesc = classDescriptors.lookupClassDescriptor(clazz);
        Query query = classDesc.getRelation().lookupQuery(queryName);
        
        if (query == null) {
            String error = category.error(300, new Object[]{queryName});
            throw new IllegalArgumentException(error);
        }
        
        String sqlQuery = query.getQuery();
        String attrs = query.getPreparedAttribues();
        if(attrs != null && attrs.length() != 0) {
            // As in the delete variant, args take effect only when the query declares prepared
            // attributes.
            sqlQuery = formatParameterValues(attrs, sqlQuery, classDesc, args);
        }
        else {
            category.warn(384, new Object[] {queryName});
        }
            
        if ( category.isDebug4On()) {
            category.debug4("Using SQL query - " + sqlQuery);
        }

        // Execute the query with the database and return the 
        // raw result set.
        Statement statement = null;
        try {
            statement = connection.getStatement();
            // Returns the open result set, leaving both the result set and its statement for the
            // caller to close.
            return statement.executeQuery(sqlQuery);
        } 
        catch (ConnectionException exception) {
            throw new PersistenceException(exception);
        }
        catch (SQLException exception) {
            close(statement);
            throw new PersistenceException(exception);
        }
    }

    /**
     * @see com.caldazo.db.persist.peer.AbstractPeer#findPersistents(Class, String)
     */
    public PersistentIterator findPersistents(Class clazz, String queryName) 
        throws PersistenceException 
    {
        PersistentClassDescriptor classDesc = classDescriptors.lookupClassDescriptor(clazz);
        // The raw result set from find is passed to the iterator, which takes over reading rows.
        ResultSet rs = find(clazz, queryName);

        // The iterator will provide the generic persistence
        // for this. Note that the connection lifetime is managed
        // externally from here completely.
        return new PersistentIteratorImpl(classDesc, rs);
    }

    /**
     * @see com.caldazo.db.persist.peer.AbstractPeer#findPersistents(Class, String, Object[])
     */
    public PersistentIterator findPersistents(Class clazz, String queryName, Object[] args)
        throws PersistenceException 
    {
        PersistentClassDescriptor classDesc = classDescriptors.lookupClassDescriptor(clazz);
        // Same wrapping as the unparameterised variant, applied to the argument-substituted query.
        ResultSet rs = find(clazz, queryName, args);

        // The iterator will provide the generic persistence
        // for this. Note that the connection lifetime is managed
        // externally from here completely.
        return new PersistentIteratorImpl(classDesc, rs);
    }

    
    /** Close the connection correctly back to the pool. <p> */
    public void release() {
        // Releasing and closing are the same operation for this peer.
        close();
    }

    /** Close the connection correctly back to the pool. <p> */
    public void close() {
        // Guarding against a null connection lets close() be called when there is no connection
        // without failing.
        if (connection == null)
            return;
                
        connection.release();
    }

    public void flush() throws PersistenceException {
         // DO NOTHING
    }
    
    public void commit() throws TransactionException {        
        if (category.isDebug4On()) {
            category.debug4("Committing the dynamic connection.");
        }

        try {
            connection.commit();
        }
        catch (Exception exception) {
            String error = category.error(334, exception);
            throw new TransactionException(error);
        }
        finally {
            // The shared statement is closed whether the commit succeeds or fails.
            close(statement);
        }        
    }

    public void rollback() throws TransactionException {        
        if (category.isDebug3On()) {
            category.debug3("Rolling back the dynamic connection.");
        }
        
        try {
            // Any exception, not only a ConnectionException, is turned into a TransactionException
            // carrying the logged message.
            connection.rollback();
        }
        catch (Exception exception) {
            String error = category.error( 335, exception);
            throw new TransactionException( error);
        }        
        finally {
            // As with commit, the shared statement is closed after either outcome.
            close(statement);
        }
    }
}
