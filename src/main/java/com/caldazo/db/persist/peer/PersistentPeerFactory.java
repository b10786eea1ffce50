package com.caldazo.db.persist.peer;

import com.caldazo.db.jdbc.pool.ConnectionPool;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;

/**
 * Clase base a partir de la que se generan los Peers persistentes
 * 
 * 
 */
public abstract class PersistentPeerFactory extends TransactionalPeerFactory {
    /**
     * Todas las clases persistentes que van a intercervenir en un Peer se
     * pasan como atributo en un Map que contiene la descripcion de las mismas
     */
    protected PersistentClassDescriptors classDescriptors = null;

    /** Constructor vacio */
    public PersistentPeerFactory() {
        // The connection pool and class descriptors stay null until their setters are called.
        super();
    }

    /**
     * Constructor con los parametros basicos
     * 
     * @param connectionPool
     *            pool de conexiones por el que discurre la persistencia
     * @param classDescriptors
     *            la lista de clases persistentes asociadas a la factoria
     */
    public PersistentPeerFactory(ConnectionPool connectionPool, PersistentClassDescriptors classDescriptors) {
        // The pool is set before the descriptors, so a null pool is rejected before the
        // descriptors are checked.
        this();
        super.setConnectionPool(connectionPool);
        setClassDescriptors(classDescriptors);

    }

    // *************************************************************
    // Getters and Setters
    // *************************************************************

    public PersistentClassDescriptors getClassDescriptors() {
        // This is null when the no-argument constructor was used and setClassDescriptors has not
        // been called yet.
        return classDescriptors;
    }

    public void setClassDescriptors(PersistentClassDescriptors classDescriptors) {
        // A null value is logged as error 357 and rejected, and the previous descriptors stay in
        // place.
        if (classDescriptors == null) {
            String error = category.error(357);
            throw new IllegalArgumentException(error);
        }

        this.classDescriptors = classDescriptors;
    }

    // *************************************************************
    // Peer factory abstract method
    // *************************************************************
    /**
     * Este metodo es una factory Method que se deja para que las clases finales
     * devuelvan el peer que corresponda en funcion de cada situacion
     * 
     * @return una implementacion concreta de un PersistentPeer
     */
    public abstract PersistentPeer getPersistentPeer() throws PeerException;
}
