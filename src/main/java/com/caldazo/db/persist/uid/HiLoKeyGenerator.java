package com.caldazo.db.persist.uid;

import com.caldazo.db.jdbc.config.DBSessionConfiguration;
import com.caldazo.db.jdbc.connection.ConnectionException;
import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.relation.Query;
import com.caldazo.db.jdbc.relation.Relation;
import com.caldazo.db.jdbc.relation.Schema;
import com.caldazo.db.jdbc.session.DatabaseSession;
import com.caldazo.db.jdbc.uid.KeyGenerator;
import com.caldazo.db.oracle.tools.AutoTableCreator;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Keys are hi + lo, with hi = (value taken from the table) * Integer.MAX_VALUE and lo counting
 * 1..Integer.MAX_VALUE. One table round trip serves a whole block. Example: table value 0 gives
 * keys 1..2147483647, and table value 1 gives 2147483648..4294967294.
 */
public class HiLoKeyGenerator implements KeyGenerator
{

    /**
     * Name of relation used for table lookup
     */
    private static final String RELATION_NAME = "HiLoTable";

    /**
     * Name of query used for insertion of hiID
     */
    private static final String INSERT_QUERY_NAME = "InsertHighID";

    /**
     * Name of query used for updating of hiID
     */
    private static final String UPDATE_QUERY_NAME = "UpdateHighID";

    /**
     * Name of query used for lookup hiID
     */
    private static final String SELECT_QUERY_NAME = "SelectHighID";

    /**
     * Default value for the next high ID.
     */
    private static final int HIGHID_INITIAL_VALUE = 1;

    /**
     * Logger for this class
     */
    private final static CTLogger
        logger =
          LoggingManager.getLogger (HiLoKeyGenerator.class);

    // high word of the key (protected by lock on this instance)
    private long hi = 0;

    // low word of the key (protected by lock on this instance)
    private int lo = Integer.MAX_VALUE;

    // max value the lo can support - can be less than MAXINT
    private int maxLo = Integer.MAX_VALUE-1;

    // generator configuration
    protected DBSessionConfiguration configuration = null;

    // Relation defining hi table and appropriate queries
    private Relation relation = null;

    // session for accessing hi table and performing updates
    private DatabaseSession session = null;

    /**
     * Create a HiLoKeyGenerator using the configuration file
     * resources/db/persist/uid/hilo/dbsession.xml.
     */
    public HiLoKeyGenerator ()
    {
        // A configuration failure becomes an Error, so the generator cannot be created at all.
        try {
            configuration =
                new DBSessionConfiguration (
                "resources/db/persist/uid/hilo/dbsession.xml");
        }
        catch (Exception e) {
            String error =
                logger.error (
                    375,
                    e);
            throw new Error (error);
        }

        // lookup the relation and make sure it exists
        Schema schema = configuration.getSchema ();
        relation = schema.lookupRelationByRefName (
            RELATION_NAME);
        if ( relation == null ) {
            String error =
                logger.error (
                    376);
            throw new Error (error);
        }

        // Built eagerly. The failure path sets it to null and the next lookup rebuilds it.
        session = configuration.buildSession ();
    }

    /**
     * Generate a new key based on the Hilo algorithm.
     */
    public long generateKey ()
    {

        synchronized (this)
        {
            // lo starts at Integer.MAX_VALUE, which is above maxLo, so the very first call fetches
            // a block.
            if ( lo > maxLo ) {
                long hival = lookupAndIncrementHighID();
                lo = 0;
                // hival is a long, so the product is computed in long and does not overflow for
                // any int table value.
                hi = hival * Integer.MAX_VALUE;
            }
            // Pre-increment makes a block's first key hi + 1 and its last hi + maxLo + 1 = hi +
            // Integer.MAX_VALUE. Blocks therefore meet without overlap.
            return hi + ( ++lo );
        }
    }

    /**
     * Look up the hi-id in the table, increment it there, and return
     * the looked up value as the new hi value.
     */
    public synchronized int lookupAndIncrementHighID()
    {

        GenericConnection connection = null;
        int highID = -1;
        int rows = 0;

        // lookup and update the HiID as an atomic unit
        try
        {

            // Rebuilds the session discarded by an earlier failure.
            if ( session == null )
                session = configuration.buildSession ();

            connection = session.getConnection ();

            // ensure that the table exists
            validateOrCreateTable ( connection );

            // Read, insert-if-absent, then a conditional update. The update binds the value read
            // as its old value, and zero rows means the row changed in between, so the cycle
            // repeats with a fresh read.
            do
            {
                highID = lookupHighID (connection, relation);

                // else no row exists yet (== -1) insert one
                if ( highID == -1 )
                    highID = insertHighID (connection, relation);

                int newHighID = HIGHID_INITIAL_VALUE;

                // hi word is the next available highID
                if ( highID == Integer.MAX_VALUE )
                    newHighID = 1; // rollover to min hi value
                else
                    newHighID = highID + 1;

                // update the high water mark for our ids
                rows = updateHighID (connection, relation, highID, newHighID);
            }

            // retry optimistically if update fails due to another process
            // grabbing this highID before updating it.
            while (rows == 0);

            // Commit before close. Otherwise the increment is not made durable.
            connection.commit ();
            close( connection );

            if ( logger.isDebug1On () ) {
                logger.debug1 (
                    "HiLo Key Generator returning new Hi value - "
                        + highID);
            }
        }
        catch (Exception e)
        {
            // Any failure rolls back and drops the session, so the next call starts on a new one.
            // It is reported as an Error.
            if ( connection != null ) {
                try { connection.rollback(); } catch (ConnectionException ee) { }
                close( connection );
            }

            if ( session != null ) {
                session.close();
                session = null;
            }

            String error =
                logger.error (
                    377,
                    e);
            throw new Error (error);
        }

        // Returns the value read before incrementing, so concurrent processes never receive the
        // same hi. A freshly inserted row yields 0.
        return highID;
    }

    private int lookupHighID ( GenericConnection connection, Relation relation)
    throws Exception
    {

        Query query = relation.lookupQuery( SELECT_QUERY_NAME );

        // A missing or empty query is a configuration error. The catch in lookupAndIncrementHighID
        // turns it into an Error.
        if ( query == null || query.getQuery() == null || query.getQuery().length() == 0 ) {
            throw new IllegalArgumentException(
                logger.error (
                    378,
                    new Object[] { SELECT_QUERY_NAME }));
        }

        Statement statement = null;
        ResultSet results = null;
        try {

            statement = connection.getStatement();
            results = statement.executeQuery( query.getQuery() );

            // Only the first column of the first row is used. -1 is the "no row" signal that
            // triggers an insert.
            if ( results.next() == false )
                return -1;
            else
                return results.getInt(1);
        }
        finally {
            close( results );
            close( statement );
        }
    }

    private int insertHighID ( GenericConnection connection, Relation relation)
    throws Exception
    {

        Query insert = relation.lookupQuery( INSERT_QUERY_NAME );

        if ( insert == null || insert.getQuery() == null || insert.getQuery().length() == 0 ) {
            throw new IllegalArgumentException(
                logger.error (
                    378,
                    new Object[] { INSERT_QUERY_NAME }));
        }

        PreparedStatement statement = null;
        // A new row starts at 0 and is committed at once, apart from the later update. The same
        // loop pass then moves it from 0 to 1.
        int initialValue = 0;

        try {
            statement = connection.getPreparedStatement (insert.getQuery() );

            statement.setInt( 1, initialValue );
            statement.executeUpdate();
            connection.commit ();
        }
        finally {
            close( statement );
        }

        return initialValue;
    }

    private int updateHighID (GenericConnection connection,
                              Relation relation,
                              int oldValue,
                              int newValue)
        throws Exception
    {

        Query update = relation.lookupQuery( UPDATE_QUERY_NAME );

        if ( update == null || update.getQuery() == null || update.getQuery().length() == 0 ) {
            throw new IllegalArgumentException(
                logger.error (
                    378,
                    new Object[] { UPDATE_QUERY_NAME }));
        }

        PreparedStatement statement = null;
        try
        {
            statement = connection.getPreparedStatement ( update.getQuery() );
            // Parameter 1 is the new value and parameter 2 the value read. This must match the
            // placeholder order of the UpdateHighID query.
            statement.setInt( 1, newValue );
            statement.setInt( 2, oldValue );

            return statement.executeUpdate();
        }
        finally
        {
            close( statement );
        }
    }

    /**
     * Implementation of close connection
     */
    public void close(GenericConnection connection) {

        // nothing to do if its null
        if (connection == null) { return; }

        connection.close ();
    }

    /**
     * Implementation of close statement
     */
    public void close(Statement statement)
    {

        // nothing to do if its null
        if (statement == null) { return; }

        // Close failures are logged, not thrown, so a close in a finally block never hides the
        // original exception.
        try {
            statement.close();
        } catch(SQLException exception) {
            logger.error (
                339);
        }
    }

    synchronized public int [] loadHiLoData (String clientId)
    {

        int [] hilo = new int [2];

        // Each call takes a new block from the table, even if the previous one was unused.
        hilo[0] = lookupAndIncrementHighID ();
        hilo[1] = 0;

        return hilo;
    }

    synchronized public void saveHiLoData (String clientId, int high, int low)
    {
    }

    protected void close(ResultSet results)
    {

        // nothing to do if its null
        if (results == null) { return; }

        try {
            results.close();
        } catch(SQLException exception) {
            logger.error (
                340);
        }
    }

   private void validateOrCreateTable(
       GenericConnection connection)
    {

       AutoTableCreator tableCreator = new AutoTableCreator();

       // let the creator connect to and validate, or create, the required table
       try
       {
           // Validation failures are only logged. If the table is absent, the following query
           // fails and surfaces through the caller's Error.
           tableCreator.validate ( connection, relation );
       }
       catch (SQLException e)
       {
           logger.error (
               348,
               e);
       }
       catch (ConnectionException e)
       {
           logger.error (
               348,
               e);
       }
    }

    // quick test
    public static void main (String[] args)
    {
        try
        {
            HiLoKeyGenerator factory = new HiLoKeyGenerator ();

            for (int i = 0; i < Integer.MAX_VALUE; i++)
            {
                System.out.println ("Key: " + factory.generateKey ());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
