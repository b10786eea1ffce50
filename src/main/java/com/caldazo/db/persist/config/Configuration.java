package com.caldazo.db.persist.config;

import com.caldazo.db.jdbc.config.DBSessionConfiguration;
import com.caldazo.db.persist.config.mapping.MappingXMLBroker;
import com.caldazo.db.persist.config.mapping.MappingXMLReader;
import com.caldazo.db.persist.config.session.PersistSessionXMLBroker;
import com.caldazo.db.persist.config.session.PersistSessionXMLReader;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.peer.PersistentPeerFactory;
import com.caldazo.db.persist.peer.ProceduralPeerFactory;
import com.caldazo.db.persist.peer.TransactionalPeerFactory;
import com.caldazo.db.persist.session.persistent.PersistentSessionFactory;
import com.caldazo.db.persist.session.procedural.ProceduralSessionFactory;
import com.caldazo.db.persist.transaction.SessionTransactionFactory;

import java.io.InputStream;

/**
 * Session configuration that also reads the persistence session file to get the transaction and
 * peer factories, and optionally reads an object to relation mapping file.
 */
public class Configuration extends DBSessionConfiguration
{
  /**
   * Reference to transaction factory.
   */
  protected SessionTransactionFactory transactionFactory = null;


  /**
   * Reference to peer factory.
   */
  protected TransactionalPeerFactory peerFactory = null;


  /**
   * Reference to mapping class descriptors.
   */
  protected PersistentClassDescriptors classDescriptors = null;


  /**
   * Constructor.
   *
   * @throws Exception
   *                 if an error occurs
   */
  public Configuration(String sessionFile) throws Exception
  {
    super(sessionFile);

    // This runs after the superclass has read the same file, so its connection pool already exists
    // and can be handed to the peer factory.
    init(sessionFile);
  }


  /**
   * Constructor.
   *
   * @param sessionFile
   *                 the session file
   *
   * @param mappingFile
   *                 the object to relation mapping file
   *
   * @throws Exception
   *                 if an error occurs
   */
  public Configuration(String sessionFile, String mappingFile) throws Exception
  {
    // Invoke the primary constructor
    this(sessionFile);

    // Add the object to relation mapping
    loadMapping(mappingFile);
  }


  /**
   * Initializer.
   */
  private void init(String file) throws Exception
  {
    // Get the input stream
    InputStream in = super.getInputStream(file);

    try
    {
      // Parse the session file
      PersistSessionXMLReader sReader = new PersistSessionXMLReader();
      // The broker is taken before parsing because parsing fills it; its factories are read only
      // after parse returns.
      PersistSessionXMLBroker sBroker = sReader.getPersistSessionXMLBroker();

      sReader.parse(in);

      // Get the transaction factory
      transactionFactory = sBroker.getSessionTransactionFactory();

      // Get the transactional peer factory
      peerFactory = sBroker.getTransactionalPeerFactory();

      // Set the connection pool of the peer factory
      peerFactory.setConnectionPool(super.getConnectionPool());
    }

    finally
    {
      // The stream is closed whether parsing succeeds or throws.
      super.close(in);
    }
  }


  /**
   * Configures object to relation mapping facility.
   *
   * @param mappingFile
   *                 mapping file
   */
  protected void loadMapping(String mappingFile) throws Exception
  {
    // Get the input stream
    InputStream in = super.getInputStream(mappingFile);

    // This uses the relation schema the superclass built from the session file; the mapping broker
    // rejects a null schema with IllegalArgumentException.
    try
    {
      // Create the reader
      MappingXMLReader reader = new MappingXMLReader(super.relationSchema);

      // Parse the file
      reader.parse(in);

      // Get the broker
      MappingXMLBroker broker = reader.getMappingXMLBroker();

      // Get the class descriptors
      this.classDescriptors = broker.getClassDescriptors();
    }

    finally
    {
      // The stream is closed whether parsing succeeds or throws.
      super.close(in);
    }
  }


  /**
   * Builds a persistent session factory.
   *
   * @return new persistent session factory
   */
  public PersistentSessionFactory buildPersistentSessionFactory()
  {
    ((PersistentPeerFactory)peerFactory).setClassDescriptors(classDescriptors);

    // Build and return the persistent session factory
    return new PersistentSessionFactory((PersistentPeerFactory)peerFactory, transactionFactory, classDescriptors);
  }


  /**
   * Builds a procedural session factory.
   *
   * @return new procedural session factory
   */
  public ProceduralSessionFactory buildProceduralSessionFactory()
  {
    // Build and return the procedural session factory
    return new ProceduralSessionFactory((ProceduralPeerFactory)peerFactory, transactionFactory);
  }
}
