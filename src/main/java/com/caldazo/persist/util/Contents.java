package com.caldazo.persist.util;

import com.caldazo.persist.PersistenceException;

/** 
 * Defines the contents that can be associated to a persistent 
 * as attached persistents.
 *
 **/

public interface Contents {

    /**
     * Gets the size of the contents.
     *
     * @return the size of the contents
     *
     **/

    int size();

    /**
     * Clears the contents.
     *
     **/

    void clear();

    /**
     * Adds data to the contents.
     *
     * @param data the data to add to the contents
     *
     **/

    void add(Content data) throws PersistenceException;

    /**
     * Removes data from the contents.
     *
     * @param index the data index
     *
     * @return the removed data
     *
     **/

    Content remove(int index);

    /**
     * Gets data from the contents.
     *
     * @param index the data index
     *
     * @return the data
     *
     **/

    Content get(int index);
 }
