/*
 * Builds, from one session configuration resource, the database session, a persistent mapping for
 * one schema, and a server backed by a pool of batch peers. It then exposes these for registering
 * descriptors and opening persistence sessions. Each constructor loads the session first, then
 * resolves the mapping. It then builds the server over a peer factory and a pool sized by
 * maxPeers, and creates a table creator over the mapping. If any of those later steps throws a
 * PersistenceException, the constructor releases what was built and rethrows. close clears the
 * server and logs the session out, and finalize calls close as well.
 */
package com.caldazo.persist.component;

import com.caldazo.jdbc.connection.GenericConnection;
import com.caldazo.jdbc.namespace.NameSpaceException;
import com.caldazo.jdbc.pool.PoolException;
import com.caldazo.jdbc.pool.PoolType;
import com.caldazo.jdbc.relation.RelationLocator;
import com.caldazo.jdbc.relation.dictionary.RelationException;
import com.caldazo.jdbc.relation.dictionary.SchemaNameSpace;
import com.caldazo.jdbc.session.Session;
import com.caldazo.jdbc.session.xml.SessionXMLReader;
import com.caldazo.lang.CTIllegalArgumentException;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.lock.LockFactory;
import com.caldazo.persist.peer.GenericPeerPool;
import com.caldazo.persist.peer.GenericPoolProperties;
import com.caldazo.persist.peer.PersistentPeerFactory;
import com.caldazo.persist.peer.PersistentPeerPool;
import com.caldazo.persist.relational.MappingResolver;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.relational.oracle.AutoTableCreator;
import com.caldazo.persist.relational.peer.batch.BatchPeerFactory;
import com.caldazo.persist.server.PersistentServer;
import com.caldazo.persist.server.Server;
import com.caldazo.persist.session.UnsyncSession;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.util.ResourceStreamLoader;
import com.caldazo.xml.common.ParsingException;

import java.io.InputStream;

/**
 * This class facilitates the creation of the required objects to retrieve and
 * maintain persistent objects of the same database schema.
 */
public class GenericSessionBuilder {
   /**
    * Default and minimum peer count; a constructor keeps this value when it is given a count below
    * 1.
    */
   public static final int MAXPEERS = 1;

   protected PersistentMapping mapping = null;
   protected int maxPeers = MAXPEERS;
   protected Server server = null;
   protected AutoTableCreator creator = null;
   protected Session session = null;

   // the category used to log messages
   protected CTLogger category = null;

   /**
    * A maxPeers below 1, such as 0 or -3, leaves the default of 1. The schema comes from the
    * session's data source user, so the session must be loaded before the mapping can be resolved.
    */
   public GenericSessionBuilder(String sessionConfigFile, int maxPeers) 
      throws CTIllegalArgumentException, PersistenceException
   {
      category = LoggingManager.getLogger(this.getClass());
      if(maxPeers >= 1) {
         this.maxPeers = maxPeers;
      }

      // This sits outside the try: if loading fails, no field has been set yet, so there is
      // nothing to release.
      session = getDatabaseSession(sessionConfigFile);
      try {
         // the schema name is the connection username
         String schema = session.getConnectionDataSource().getUser();
         mapping = getPersistentMapping(schema);
         server = getServer(session, mapping);
         creator = new AutoTableCreator(mapping);
      } catch(PersistenceException ex) {
         // close checks each field for null, so a failure in getPersistentMapping logs the session
         // out while server is still null.
         close(); // the caller gets no builder to close
         throw ex;
      }
   }

   public GenericSessionBuilder(String sessionConfigFile) 
      throws CTIllegalArgumentException, PersistenceException
   {
      this(sessionConfigFile, MAXPEERS);
   }

   /**
    * Follows the same steps as the first constructor, except that the schema is supplied instead
    * of read from the connection user.
    */
   public GenericSessionBuilder(String sessionConfigFile, String schema, int maxPeers) 
      throws CTIllegalArgumentException, PersistenceException
   {
      category = LoggingManager.getLogger(this.getClass());
      if(maxPeers >= 1) {
         this.maxPeers = maxPeers;
      }

      session = getDatabaseSession(sessionConfigFile);
      try {
         mapping = getPersistentMapping(schema);
         server = getServer(session, mapping);
         creator = new AutoTableCreator(mapping);
      } catch(PersistenceException ex) {
         close(); // the caller gets no builder to close
         throw ex;
      }
   }

   public GenericSessionBuilder(String sessionConfigFile, String schema) 
      throws CTIllegalArgumentException, PersistenceException
   {
      this(sessionConfigFile, schema, MAXPEERS);
   }

   public Session getDatabaseSession() {
      return session;
   }

   public PersistentMapping getPersistentMapping() {
      return mapping;
   }

   public Server getServer() {
      return server;
   }

   /**
    * A missing resource fails with logged message 8. A parse error fails with message 9, which
    * carries the parser's text. Once the stream is open, the loader closes it on both the success
    * and the failure path.
    */
   public Session getDatabaseSession(String sessionConfigFile) throws PersistenceException {
      ResourceStreamLoader loader = new ResourceStreamLoader();
      InputStream in = loader.getResourceAsStream(sessionConfigFile);
      if(in == null) {
         Object[] args = new Object[] {sessionConfigFile};
         throw new PersistenceException(category.error(8, args));
      }

      try {
         // read a configuration file and instantiate the session
         SessionXMLReader reader = new SessionXMLReader();
         reader.parse(in);
         return reader.getSessionXMLBroker().getSession();
      } catch(ParsingException ex) {
         Object[] args = new Object[] {sessionConfigFile, ex.getMessage()};
         throw new PersistenceException(category.error(9, args));
      } finally {
         loader.close(in);
      }
   }

   /**
    * The schema name selects a SchemaNameSpace, which backs the RelationLocator used by the
    * returned MappingResolver. Namespace and relation failures become PersistenceExceptions with
    * messages 11 and 12.
    */
   public PersistentMapping getPersistentMapping(String schema) throws PersistenceException {
      try {
         SchemaNameSpace namespace = SchemaNameSpace.getNameSpace(schema);
         RelationLocator targetLocator = new RelationLocator(namespace);
         return new MappingResolver(targetLocator);
      } catch(NameSpaceException ex) {
         Object[] args = new Object[] {schema, ex.getMessage()};
         throw new PersistenceException(category.error(11, args));
      } catch(RelationException ex) {
         Object[] args = new Object[] {schema, ex.getMessage()};
         throw new PersistenceException(category.error(12, args));
      }
   }

   /**
    * Overridable hook: getServer calls it, so a subclass can supply a different peer factory.
    */
   public PersistentPeerFactory getPersistentPeerFactory(Session session, PersistentMapping mapping)
      throws PersistenceException
   {
      return new BatchPeerFactory(session, mapping);
   }

   public PersistentPeerPool getPersistentPeerPool(int maxPeers, PersistentPeerFactory factory)
      throws PersistenceException
   {
      GenericPoolProperties properties = new GenericPoolProperties(maxPeers, factory);
      return new GenericPeerPool(properties);
   }

   /**
    * Reads the maxPeers field, so when called from a constructor it uses the count already checked
    * there. Both the factory and the pool come from overridable methods.
    */
   public Server getServer(Session session, PersistentMapping mapping) throws PersistenceException {
      PersistentPeerFactory factory = getPersistentPeerFactory(session, mapping);
      PersistentPeerPool pool = getPersistentPeerPool(maxPeers, factory);

      return new PersistentServer(mapping, pool);
   }
   
   /**
    * Each call returns a new UnsyncSession that shares this builder's single server.
    */
   public com.caldazo.persist.session.Session getPersistenceSession(LockFactory factory) 
      throws PersistenceException
   {
      return new UnsyncSession(factory, server);
   }

   /**
    * The descriptor enters the mapping before the table check, so it stays registered even if
    * getting a write connection fails. The creator's own comment says validate creates the table
    * when it does not exist.
    */
   public void register(PersistentDescriptor descriptor) throws PersistenceException {
      mapping.register(descriptor);

      // create the database table if this one is not exist
      GenericConnection connection = null;
      try {
         connection = session.getConnection(PoolType.write);
         creator.setGenericConnection(connection);
         creator.validate(descriptor.getPersistentName());
      } catch(PoolException ex) {
         Object[] args = new Object[] {descriptor.getPersistLocation(), ex.getMessage()};
         throw new PersistenceException(category.error(13, args));
      } finally {
         close(connection);
      }
   }

   /**
    * Accepts null so that register's finally block can call it when getConnection failed. A close
    * error is logged as message 14 and not rethrown, so it cannot replace an exception already in
    * flight.
    */
   protected void close(GenericConnection connection) {
      if(connection == null)
         return;
      try {
         connection.close();
      } catch(Exception ex) {
         Object[] args = new Object[] {ex.getMessage()};
         category.error(14, args);
      }
   }

   // a facility method to clean up the Server and close the database connection pool
   public void close() {
      // The server is cleared before the session logs out.
      if (server != null) {
        server.clear(); 
      }
   		
      if(session != null)
         session.logout();
   }

   /**
    * Finalize and clean up everything.
    *
    * @exception Throwable If errors occur during the finalization.
    */
   protected void finalize() throws Throwable {
      // Runs even if close was already called, so the same server and session are cleared and
      // logged out again.
      close();
     
      super.finalize();
   }
}
