package com.caldazo.persist.util;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;

import java.util.ArrayList;

/** 
 * A collection of persistent datas associated to a
 * single persistent.
 *
 **/

public class PersistentContents
    implements Contents {

    // The internal list of persistent datas.

    public ArrayList list = null;
    
    /** 
     * The Category used for the logging of this
     * object.
     *
     **/

    protected CTLogger category = null;

    /**
     * Creates a PersistentContents instance.
     *
     **/

    public PersistentContents() {
        
        // Get the Category used for the logging of this
        // object.
    
        this.category = LoggingManager.getLogger(this.getClass());
        
        // Create the internal list of persistent datas
        // associated to the persistent.
        
        this.list = new ArrayList();
    }

    /**
     * Gets the size of the contents.
     *
     * @return the size of the contents
     *
     **/

    public int size() {
        // Counts entries in order of addition; the same Content added twice counts twice.
        return this.list.size();
    }

    /**
     * Clears the contents.
     *
     **/

    public void clear() {
        this.list.clear();
    }

    /**
     * Adds persistent data to the contents.
     *
     * @param data the data to add to the contents
     *
     **/

    public void add(Content data)
        throws PersistenceException {

        // Raise an exception, if the data to add is null.

        if (data == null) {

            // Null is refused here, so entries added through add are never null. Duplicates are
            // not checked and stay as separate entries.
            this.category.error(46);
            
            throw new PersistenceException("The persistent data is null.");
        }

        // Add the data to the contents.

        this.list.add(data);
    }

    /**
     * Removes persistent data from the contents.
     *
     * @param index the data index
     *
     * @return the removed data
     *
     **/

    public Content remove(int index) {
        // Entries after index shift down by one. An index outside 0 to size()-1 throws
        // IndexOutOfBoundsException.
        return (Content) this.list.remove(index);
    }

    /**
     * Gets persistent data from the contents.
     *
     * @param index the data index
     *
     * @return the data
     *
     **/

    public Content get(int index) {
        // Indexes follow insertion order; an index outside 0 to size()-1 throws
        // IndexOutOfBoundsException.
        return (Content) this.list.get(index);
    }
}
