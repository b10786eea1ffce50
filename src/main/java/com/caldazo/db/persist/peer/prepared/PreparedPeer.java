package com.caldazo.db.persist.peer.prepared;

import com.caldazo.db.jdbc.connection.ConnectionException;
import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.procedure.PrecompiledProcedure;
import com.caldazo.db.jdbc.procedure.PrecompiledProcedureFactory;
import com.caldazo.db.jdbc.procedure.PreparedProcedureFactory;
import com.caldazo.db.jdbc.procedure.ProcedureResult;
import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.jdbc.relation.Query;
import com.caldazo.db.jdbc.relation.Relation;
import com.caldazo.db.persist.ObjectDeletionException;
import com.caldazo.db.persist.ObjectModifiedException;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.metadata.ClassProcedure;
import com.caldazo.db.persist.metadata.Getter;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.metadata.PersistentProperty;
import com.caldazo.db.persist.peer.AbstractPeer;
import com.caldazo.db.persist.session.PersistentIterator;
import com.caldazo.db.persist.session.PersistentIteratorImpl;
import com.caldazo.db.persist.sql.prepared.FormatPreparedDeleteSQL;
import com.caldazo.db.persist.sql.prepared.FormatPreparedInsertSQL;
import com.caldazo.db.persist.sql.prepared.FormatPreparedSelectSQL;
import com.caldazo.db.persist.sql.prepared.FormatPreparedUpdateSQL;
import com.caldazo.transaction.common.TransactionException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/* 
 * This class implements a peer which stores and restores data to/from the
 * persistent store (example - database). For SQL compatible databases,
 * that need JDBC this class relies on JDBC to interface the database.
 */
public class PreparedPeer extends AbstractPeer
  {
    // The procedure creator
    protected PrecompiledProcedureFactory procedureFactory = null;

    // The CRUD statement formatters
    protected FormatPreparedDeleteSQL deleteFormatter      = null;
    /**
     * Each formatter serves one statement kind and is reused by every call on this peer.
     */
    protected FormatPreparedInsertSQL insertFormatter      = null;
    protected FormatPreparedSelectSQL selectFormatter      = null;
    protected FormatPreparedUpdateSQL updateFormatter      = null;

    /**
     * This is the only constructor                                         
     * @param   con - A connection to the database
     * @param   classdescriptors - Descriptors for the class we handle       
     */
    public PreparedPeer( final GenericConnection con,
                         final PersistentClassDescriptors classdescriptors )
      {
        super( con, classdescriptors );
        this.deleteFormatter = new FormatPreparedDeleteSQL();
        this.insertFormatter = new FormatPreparedInsertSQL();
        this.selectFormatter = new FormatPreparedSelectSQL();
        this.updateFormatter = new FormatPreparedUpdateSQL();
        // The factory is chosen through an overridable method so a subclass can supply another
        // one. The override runs while this constructor is still executing, before any field
        // initializers of the subclass.
        this.procedureFactory = this.getPrecompiledProcedureFactory();
      }

    /**
     * Create a procedure factory
     */
    protected PrecompiledProcedureFactory getPrecompiledProcedureFactory()
      {
        return ( new PreparedProcedureFactory() );
      }
    
    /**
     * Flush this Reflexion object to the persistent store.
     *
     * @exception PersistenceException Thrown when a transaction problem occurs
     */
    public void flush() throws PersistenceException
      {
        // For this type of handling each operation is a "flush"
      }

    /**
     * Required by interface, but not used for prepared statements
     */
    public void begin() throws TransactionException
      {
      }

    /**
     * Required by interface, but not used for prepared statements
     */
    public void prepare() throws TransactionException
      {
      }

    /**
     * Commit the changes to the db. Notice that this should be called after each commit
     * event managed by this class
     * @exception TransactionException Thrown when a transaction problem occurs
     */
    public void commit() throws TransactionException
      {
        // Insert, update and delete are executed immediately on the connection, so commit only has
        // to end the connection's transaction. A ConnectionException is logged and rethrown as a
        // TransactionException.
        if ( category.isDebug4On() )
            category.debug4( "Committing on the prepared peer" );
        try
          {
            this.connection.commit();
          }
        catch ( ConnectionException e )
          {
            String error = category.error( 334, e );
            throw new TransactionException( error );
          }
      }

    /**
     * Rollback the changes to the db.
     * @exception TransactionException Thrown when a transaction problem occurs
     */
    public void rollback() throws TransactionException
      {
        if ( category.isDebug4On() )
          category.debug4( "Rolling back on the prepared peer" );
        try
          {
            // Any exception, not only a ConnectionException, is turned into a TransactionException
            // here.
            this.connection.rollback();
          }
        catch ( Exception e )
          {
            String error = category.error( 335, e );
            throw new TransactionException( error );
          }
      }

    /**
     * Update the passed object to the db. The passed object is the object not
     * the proxy.
     *
     * @param   obj - the Object to Update
     */
    public void update( final Object obj ) throws ObjectModifiedException, PersistenceException
      {
        if ( obj == null )
          {
            String error = category.error( 305 );
            throw new IllegalArgumentException( error );
          }

        // The descriptor is found by the exact runtime class name. A proxy or an unmapped subclass
        // finds none and fails here instead of being written with another class's mapping.
        String classname = obj.getClass().getName();
        PersistentClassDescriptor classDescriptor = this.classDescriptors
            .lookupClassDescriptor( classname );
        if ( classDescriptor == null )
          {
            String error = category.error( 305, new Object[]
                { classname } );
            throw new PersistenceException( error );
          }

        // Get the procedure
        ClassProcedure cproc = classDescriptor.lookupProcedure( "prepared-update" );
        PrecompiledProcedure proc = null;
        String[] procProps = null;

        // The statement is formatted once per class and cached in the descriptor under
        // "prepared-update". Later calls reuse the cached procedure and its property order without
        // formatting again.
        if ( cproc == null )
          {
            // Format the statement according to the class descriptor
            String execstmt = this.updateFormatter.formatStatement( classDescriptor );
            // Field descriptors and property names are read from the shared formatter right after
            // formatStatement, so they match the statement it just produced. Their order is the
            // parameter order of that statement.
            proc = this.procedureFactory.getUpdateProcedure
                ( execstmt, this.updateFormatter.getFieldDescriptors() );

            procProps = this.updateFormatter.getPropertyDbNames();
            classDescriptor.addProcedure( "prepared-update", proc, procProps );
          }
        else
          {
            proc = ( PrecompiledProcedure ) cproc.getProcedure();
            procProps = cproc.getProperties();
          }

        // Prepare the procedure values
        Object[] procValues = this.prepareProcedureValues( classDescriptor, obj, procProps );
        
        // Execute the procedure
        this.executeProcedure( proc, procValues );
      }

    /**
     * Delete the passed object to the db. The passed object is the object not
     * the proxy.
     *
     * @param   obj - the Object to Delete
     */
    public void delete( final Object obj ) throws ObjectDeletionException, PersistenceException
      {
        if ( obj == null )
          {
            String error = category.error( 305 );
            throw new IllegalArgumentException( error );
          }

        String classname = obj.getClass().getName();
        PersistentClassDescriptor classDescriptor = this.classDescriptors
            .lookupClassDescriptor( classname );
        if ( classDescriptor == null )
          {
            String error = category.error( 305, new Object[]
                { classname } );
            throw new PersistenceException( error );
          }

        // Get the procedure
        ClassProcedure cproc = classDescriptor.lookupProcedure( "prepared-delete" );
        PrecompiledProcedure proc = null;
        String[] procProps = null;

        // Delete uses the same caching as update under its own key, so a class keeps separate
        // delete and update statements.
        if ( cproc == null )
          {
            // Format the statement according to the class descriptor
            String execstmt = this.deleteFormatter.formatStatement( classDescriptor );
            proc = this.procedureFactory.getUpdateProcedure
                ( execstmt, this.deleteFormatter.getFieldDescriptors() );

            procProps = this.deleteFormatter.getPropertyDbNames();
            classDescriptor.addProcedure( "prepared-delete", proc, procProps );
          }
        else
          {
            proc = ( PrecompiledProcedure ) cproc.getProcedure();
            procProps = cproc.getProperties();
          }

        // Prepare the procedure values
        Object[] procValues = this.prepareProcedureValues( classDescriptor, obj, procProps );
        
        // Execute the procedure
        this.executeProcedure( proc, procValues );
      }

    /**
     * Prepare the procedure values
     *
     * @param obj The passed object
     * @param procProps - The property names
     * @return The values
     */
    private Object[] prepareProcedureValues( PersistentClassDescriptor classDescriptor, Object obj,
                                             String[] procProps ) throws PersistenceException
      {
        PersistentProperty p = null;
        Getter g = null;
        // One value per property name, in the same order, so values bind positionally to the
        // statement's parameters. An empty name list gives an empty value array.
        Object[] procValues = new Object[ procProps.length ];
        
        PersistentProperty pkuidProp = classDescriptor.getPKUIDProperty();
        String pkuidColName = pkuidProp.getColumnName();
        
        for ( int i = 0; i < procProps.length; i++ )
          {
            // The primary-key column is matched case-insensitively and resolved straight to the PK
            // property, ahead of the general column lookup.
            if ( pkuidColName.compareToIgnoreCase( procProps[ i ] ) == 0 )
                p = pkuidProp;
            else
                {
                    List plist = classDescriptor.lookupPropertiesByColumn( procProps[ i ] );
                    if ( plist == null || plist.size() == 0 )
                        {
                            String error = category.error( 351, new Object[] { procProps[ i ] } );
                            throw new PersistenceException( error );
                        }
                    
                    // When several properties map to the same column, the first one in the list
                    // supplies the value.
                    p = ( PersistentProperty )plist.get( 0 );
                }

            g = p.getGetter();
            // A property without a getter cannot supply a value, so it fails with the same error
            // as an unknown column.
            if ( g == null )
              {
                String error = category.error( 351, new Object[]
                                               { procProps[ i ] } );
                throw new PersistenceException( error );
              }

            procValues[ i ] = g.get( obj, procProps[ i ] );
          }

          return ( procValues );
      }

    /**
     * Delete all matching persistent objects - returns the
     * amount deleted
     * @param   persistentClass - The class we're interested in
     * @param   queryName - The name of the query
     * @exception PersistenceException Thrown if
     *  the peer can't store it
     */
    public int delete( final Class persistentClass, final String queryName )
                              throws ObjectDeletionException, PersistenceException
      {
        PersistentClassDescriptor classDescriptor = this.classDescriptors
            .lookupClassDescriptor( persistentClass );

        // Get the query and execute it
        Query query = classDescriptor.getRelation().lookupQuery( queryName );
        if ( query == null )
          {
            String error = category.error( 300, new Object[]
                { queryName } );
            throw new IllegalArgumentException( error );
          }

        String sqlExecQuery = query.getQuery();
        if ( category.isDebug4On() )
          category.debug4( "Using SQL query - " + sqlExecQuery );

        // The query runs as plain SQL with no parameters. The returned count is the number of rows
        // the driver reports as affected.
        Statement statement = null;
        int amountDeleted = 0;
        try
          {
            // Get a statement
            statement = super.getStatement();

            // Execute the query
            amountDeleted = statement.executeUpdate( sqlExecQuery );
            if ( category.isDebug4On() )
              category.debug4( "Deleted " + amountDeleted + " rows from database" );
          }
        catch ( SQLException e )
          {
            String error = category.error( 352, new Object[]
                {sqlExecQuery}
                , e );
            throw new ObjectDeletionException( error );
          }
        finally
          {
            // The statement is closed on both success and failure, since nothing from it is
            // returned.
            super.close( statement );
          }

        return ( amountDeleted );
     }

    /**
     * Delete all matching persistent objects using a prepared
     * procedure - always returns 0
     * @param   persistentClass - The class we're interested in
     * @param   queryName - The name of the query
     * @param   values - The parameters for the query * @exception PersistenceException Thrown if
     *  the peer can't store it
     */
    public int delete( final Class persistentClass, final String queryName, Object[] values )
                                        throws ObjectDeletionException, PersistenceException
      {
        PersistentClassDescriptor classDescriptor = this.classDescriptors
            .lookupClassDescriptor( persistentClass );

        // Get the query
        Relation relation = classDescriptor.getRelation();
        Query query = relation.lookupQuery( queryName );
        if ( query == null )
          {
            String error = category.error( 300, new Object[]
                { queryName } );
            throw new IllegalArgumentException( error );
          }

        // Without prepared attributes there is no parameter list to bind the values to, so the
        // query is rejected instead of being run.
        String preparedAttributes = query.getPreparedAttribues();
        // Check fo the prepared attributes
        if ( preparedAttributes == null || preparedAttributes.length() == 0 )
            {
                String error = category.error( 384, new Object[] { queryName } );
                throw new IllegalArgumentException( error );
            }
        
        // Get the query
        String sqlExecQuery = query.getQuery();
        if ( category.isDebug4On() )
          category.debug4( "Using SQL query - " + sqlExecQuery );

        // Now find the field descriptors for these attributes
        String attr  = null;
        // Attributes are comma separated and each is trimmed. StringTokenizer skips empty items,
        // so "a, ,b" gives three names but "a,,b" gives two. Their order must match the order of
        // the passed values.
        StringTokenizer st = new StringTokenizer( preparedAttributes, "," );
        FieldDescriptor fd[] = new FieldDescriptor[ st.countTokens() ];
        // Build the array
        int pos = 0;
        while ( st.hasMoreTokens() )
            {
                attr = st.nextToken();
                attr = attr.trim();

                fd[ pos ] = relation.lookup( attr );
                pos++;
            }

        // Execute the procedure
        PrecompiledProcedure proc = this.procedureFactory.getUpdateProcedure( sqlExecQuery, fd );
        executeProcedure( proc, values );

        // Always 0, because executeProcedure gives no row count back. Use delete(Class, String)
        // when the number of deleted rows is needed.
        return ( 0 );
     }

    /**
     * Store the passed object into the db. The passed object is the object not
     * the proxy.
     * @param   obj - the Object to Store
     */
    public void insert(Object obj) throws PersistenceException
      {
        if ( obj == null )
          {
            String error = category.error( 305 );
            throw new IllegalArgumentException( error );
          }

        String classname = obj.getClass().getName();
        PersistentClassDescriptor classDescriptor = this.classDescriptors
            .lookupClassDescriptor( classname );
        if ( classDescriptor == null )
          {
            String error = category.error( 305, new Object[]
                { classname } );
            throw new PersistenceException( error );
          }

        // Get the procedure
        ClassProcedure cproc = classDescriptor.lookupProcedure( "prepared-insert" );
        PrecompiledProcedure proc = null;
        String[] procProps = null;

        // Insert uses the same caching as update under its own key, "prepared-insert".
        if ( cproc == null )
          {
            // Format the statement according to the class descriptor
            String execstmt = this.insertFormatter.formatStatement( classDescriptor );
            proc = this.procedureFactory.getUpdateProcedure
                ( execstmt, this.insertFormatter.getFieldDescriptors() );

            procProps = this.insertFormatter.getPropertyDbNames();
            classDescriptor.addProcedure( "prepared-insert", proc, procProps );
          }
        else
          {
            proc = ( PrecompiledProcedure ) cproc.getProcedure();
            procProps = cproc.getProperties();
          }

        // Prepare the procedure values
        Object[] procValues = this.prepareProcedureValues( classDescriptor, obj, procProps );
        
        // Execute the procedure
        this.executeProcedure( proc, procValues );
      }

    /**
     * Execute the procedure
     *
     * @param proc The procedure
     * @param procValues The values for the procedure
     */
    // TODO should we catch failures/retries etc?
    protected void executeProcedure( PrecompiledProcedure proc, Object[] procValues )
                                                                throws PersistenceException
      {
        // Any failure, including runtime exceptions from the procedure, becomes a
        // PersistenceException whose logged message carries the query and the bound values.
        try
          {
            if ( category.isDebug4On() )
              category.debug4( "Executing prepared procedure - " + proc.getQuery() +
                               ", values - " + Arrays.asList( procValues ) );
            
            // Execute the procedure
            proc.execute( this.connection, procValues );
          }
        catch ( Exception e )
          {
            String error = category.error( 353, new Object[]
                { proc.getQuery(), Arrays.asList( procValues ) }, e );
            throw new PersistenceException( error );
          }
      }

    /**
     * Release this object. Does the same as close
     */
    public void release()
      {
        this.close();
      }

    /**
     * Close this object. You cannot use this Peer after that call
     */
    public void close()
      {
        // The null checks let a peer whose connection or descriptors are missing still be closed
        // without an exception.
        if ( this.classDescriptors != null )
          this.classDescriptors.release();

        if ( this.connection != null )
          this.connection.release();
      }

    /**
     * Find all values matching the query name
     * @param   c - The class we're interested in
     * @param   queryName - The query name
     */
    public ResultSet find( final Class c, final String queryName )
                           throws PersistenceException,
                           IllegalArgumentException
      {
        PersistentClassDescriptor classDescriptor = this.classDescriptors
            .lookupClassDescriptor( c );

        // Get the query
        Query query = classDescriptor.getRelation().lookupQuery( queryName );
        if ( query == null )
          {
            String error = category.error( 300, new Object[]
                { queryName } );
            throw new IllegalArgumentException( error );
          }

        String sqlExecQuery = query.getQuery();
        if ( category.isDebug4On() )
          category.debug4( "Using SQL query - " + sqlExecQuery );

        Statement st = null;
        try
          {
            // On success the statement is left open because the returned ResultSet depends on it.
            // The caller owns both and must close them.
            st = this.connection.getStatement();
            return ( st.executeQuery( sqlExecQuery ) );
          }
        catch ( ConnectionException e )
          {
            // Getting the statement failed, so there is no statement to close.
            throw new PersistenceException( e );
          }
        catch ( SQLException e )
          {
            close( st );
            throw new PersistenceException( e );
          }
      }

    /**
     * Find all values matching the query name
     * @param persistentClass - The class we're interested in
     * @param queryName - The query name
     * @param values - The parameters for the query
     */
    public ResultSet find( final Class persistentClass, final String queryName, Object[] values )
                                                          throws PersistenceException
      {
        PersistentClassDescriptor classDescriptor = this.classDescriptors
            .lookupClassDescriptor( persistentClass );

        // Get the query
        Query query = classDescriptor.getRelation().lookupQuery( queryName );
        if ( query == null )
          {
            String error = category.error( 300, new Object[]
                { queryName } );
            throw new IllegalArgumentException( error );
          }

        String sqlExecQuery = query.getQuery();
        String paramAttrs = query.getPreparedAttribues();

        // Check the parameter attributes and format the parameters 
        if ( paramAttrs == null || paramAttrs.length() == 0 )
            {
                // With no prepared attributes only a warning is logged, and the query then runs
                // below as plain SQL. The passed values are ignored in that case.
                category.warn( 384, new Object[] { queryName } );
            }
        else
            {
                if ( category.isDebug4On() )
                  category.debug4( "Using SQL query - " + sqlExecQuery );

                // Find the field descriptors for the parameter attributes
                Relation relation = classDescriptor.getRelation();
                StringTokenizer tokens = new StringTokenizer( paramAttrs, "," );
                FieldDescriptor fd[] = new FieldDescriptor[ tokens.countTokens() ];
                int pos = 0;
                while ( tokens.hasMoreTokens() )
                    {
                        fd[ pos ] = relation.lookup( tokens.nextToken().trim() );
                        pos++;
                    }

                // Execute the query with the values bound as parameters
                PrecompiledProcedure proc = this.procedureFactory.getQueryProcedure
                    ( sqlExecQuery, fd );
                try
                  {
                    ProcedureResult pres = proc.execute( this.connection, values );
                    // A null procedure result is passed on as null, not as an empty result set.
                    if ( pres == null )
                        return ( null );

                    return ( pres.getAsResultSet() );
                  }
                catch ( Exception e )
                  {
                    String error = category.error( 353, new Object[]
                        { sqlExecQuery, Arrays.asList( values ) }, e );
                    throw new PersistenceException( error );
                  }
            }

        if ( category.isDebug4On() )
          category.debug4( "Using SQL query - " + sqlExecQuery );

        Statement st = null;
        try
          {
            st = this.connection.getStatement();
            // As in find(Class, String), the statement stays open for the returned ResultSet and
            // only a failed query closes it here.
            return ( st.executeQuery( sqlExecQuery ) );
          }
        catch ( ConnectionException e )
          {
            throw new PersistenceException( e );
          }
        catch ( SQLException e )
          {
            close( st );
            throw new PersistenceException( e );
          }

      }

    /**
     * Find all values matching the query name
     * @param   c - The class we're interested in
     * @param   queryName - The query name
     */
    public PersistentIterator findPersistents( final Class c, final String queryName )
        throws PersistenceException
      {
        PersistentClassDescriptor classDescriptor = this.classDescriptors
            .lookupClassDescriptor( c );

        // The iterator takes over the open result set returned by find.
        ResultSet rs = this.find( c, queryName );

        return ( new PersistentIteratorImpl( classDescriptor, rs ) );
      }

    /**
     * Find all values matching the query name
     * @param   c - The class we're interested in
     * @param   queryName - The query name
     */
    public PersistentIterator findPersistents( final Class c, final String queryName,
                                               Object[] values ) throws PersistenceException
      {
        PersistentClassDescriptor classDescriptor = this.classDescriptors
            .lookupClassDescriptor( c );

        ResultSet rs = this.find( c, queryName, values );

        return ( new PersistentIteratorImpl( classDescriptor, rs ) );
      }

    /**
     * Get the object with the passed UID. Returns a null if not found
     *
     * @param persistentClass The persistent class
     * @param uid The object uid
     * @return The object for the uid
     */
    public Object get( final Class persistentClass, final long uid ) throws PersistenceException
      {
        PersistentClassDescriptor classDescriptor = this.classDescriptors
            .lookupClassDescriptor( persistentClass );

        // Get the procedure
        ClassProcedure cproc = classDescriptor.lookupProcedure( "prepared-get" );
        PrecompiledProcedure proc = null;
        String[] procProps = null;

        if ( cproc == null )
          {
            // Format the statement according to the class descriptor
            String execstmt = this.selectFormatter.formatStatement( classDescriptor );
            proc = this.procedureFactory.getQueryProcedure
                ( execstmt, this.selectFormatter.getFieldDescriptors() );

            procProps = this.selectFormatter.getPropertyDbNames();
            classDescriptor.addProcedure( "prepared-get", proc, procProps );
          }
        else
          {
            proc = ( PrecompiledProcedure )cproc.getProcedure();
            procProps = cproc.getProperties();
          }

        Object[] proxies = null;

        // The uid is bound as the single parameter of the cached select statement.
        Long theId = new Long( uid );
        
        // Execute the procedure
        PersistentIteratorImpl iter = null;
        try
          {
            ProcedureResult pres = proc.execute( this.connection, new Object[] { theId } );

            // Nothing found
            if ( pres == null )
                return ( null );

            iter = new PersistentIteratorImpl( classDescriptor, pres.getAsResultSet(), false );
            // Only one row is fetched. If the query matches more, the rest are ignored and the
            // first one is returned.
            proxies = iter.getNext( 1 );
            // An empty first batch means no row matched the uid, which is reported as null rather
            // than an error.
            if ( proxies.length <= 0 )
                return ( null );
            else
                return ( proxies[ 0 ] );
          }
        catch ( Exception e )
          {
            String error = category.error( 385, new Object[] { theId }, e );
            throw new PersistenceException( error );
          }
        finally
          {
            // The iterator is released on every path, including the early returns of null and of
            // the found object.
            super.release( iter );
          }
      }
  }
