package com.caldazo.db.persist.peer.batch;

import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.pool.ConnectionPool;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.peer.PeerException;
import com.caldazo.db.persist.peer.PersistentPeer;
import com.caldazo.db.persist.peer.PersistentPeerFactory;

/**
 * BatchPeerFactory is a factory which creates batch peers
 * given a connection pool and a persistent class descriptor
 */
public class BatchPeerFactory extends PersistentPeerFactory {

	/**
	 * The threshold to execute a batch statement.
	 */
	protected int threshold = 2500;

    /**
     * Default constructors for instantiation
     * until the connection pool is added.
     */
    public BatchPeerFactory () {
        // The threshold stays at the default of 2500 when this constructor is used.
        super ();
    }

	/**
	 * Default constructor that requires the connection pool
	 * and the class descriptor trees for initiating.
	 *
	 * @param connectionPool A connection pool.
	 * @param classDescriptors Xml represented class descriptors.
	 */
	public BatchPeerFactory (ConnectionPool connectionPool,
							 PersistentClassDescriptors classDescriptors) {

		// Calls parent constructor
		super(connectionPool, classDescriptors);
	}

	/**
	 * Default constructor that requires the connection pool
	 * and the class descriptor trees for initiating and also
	 * the threshold to use while executing a batch.
	 *
	 * @param connectionPool A connection pool.
	 * @param classDescriptors Xml represented class descriptors.
	 * @param threshold The number of statements to execute while batching.
	 */
	public BatchPeerFactory (ConnectionPool connectionPool,
							 PersistentClassDescriptors classDescriptors,
							 int threshold) {

		// Calls the internal constructor which sets pool and descriptors
		this (connectionPool, classDescriptors);

		// Sets the threshold to execute the statements
		this.threshold = threshold;
	}

	/**
	 * Creates a new persistent peer instance to be used as an
	 * external resource in a transaction. The persistent peer
	 * retrieved should use the pool and class descriptors given
	 * in the constructor.
	 *
	 * @return a new persistent peer configured with this factory.
	 */
    public PersistentPeer getPersistentPeer ()
        throws PeerException {

        // Each peer receives the connection obtained here and releases it in its own close().
        GenericConnection connection =
            super.getGenericConnection();

        // The factory does not validate the threshold. BatchPeer raises any value below 2 to 2.
        return new BatchPeer(connection,
							  threshold, classDescriptors);
    }
}
