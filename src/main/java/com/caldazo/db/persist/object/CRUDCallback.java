package com.caldazo.db.persist.object;

/**
 * Interfaz que define los eventos que se generaran sobre las instancias
 * persistentes en funcion del peer.
 * 
 * Method Purpose: public void saveNotify(); Notification
 * that an object was saved to the database (database INSERT). public void
 * modifyNotify(); Notification that an object was modified in the database
 * (database UPDATE). public void deleteNotify(); Notification that an object
 * was deleted from the database (database DELETE). public void loadNotify();
 * Notification that an object was loaded from the database (database SELECT).
 * 
 */
public interface CRUDCallback {
    /**
     * No arguments are passed; each notification acts on the instance that receives it.
     */
    public void saveNotify();

    public void modifyNotify();

    public void deleteNotify();

    public void loadNotify();
}
