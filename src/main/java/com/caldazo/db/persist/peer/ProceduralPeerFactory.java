package com.caldazo.db.persist.peer;

/**
 * Clase base a partir de la que se generan los Peers procedurales
 * 
 * 
 */
public abstract class ProceduralPeerFactory extends TransactionalPeerFactory {
    //*************************************************************
    // Peer factory abstract method
    //*************************************************************
    /**
     * Este metodo es una factory Method que se deja para que las clases finales
     * devuelvan el peer que corresponda en funcion de cada situacion
     * 
     * @return una implementacion concreta de un ProceduralPeer
     */
    public abstract ProceduralPeer getProceduralPeer() throws PeerException;
}
