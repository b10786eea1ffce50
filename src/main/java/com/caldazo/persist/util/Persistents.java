package com.caldazo.persist.util;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.spi.Persistent;

import java.util.HashMap;

/** 
 * A collection of persistents providing an associative
 * management of these persistents using a specific
 * identifier.
 *
 **/

public class Persistents {

    // The internal map of persistents.

    public HashMap persistents = null;

    /** 
     * The Category used for the logging of this
     * object.
     *
     **/

    protected CTLogger category = null;

    /**
     * Creates a Persistents instance.
     *
     **/

    public Persistents() {

        // Get the Category used for the logging of this
        // object.
    
        this.category = LoggingManager.getLogger(this.getClass());
        
        // Create the internal map of persistents.
        
        this.persistents = new HashMap();
    }

    /**
     * Gets the size of the persistents.
     *
     * @return the size of the persistents
     *
     **/

    public int size() {
        // Counts distinct identifiers, not add calls: two persistents with the same PKUID occupy
        // one entry.
        return this.persistents.size();
    }

    /**
     * Clears the persistents.
     *
     **/

    public void clear() {
        this.persistents.clear();
    }

    /**
     * Adds a persistent to the persistents.
     *
     * @param persistent the persistent to add to the persistents
     *
     **/

    public void add(Persistent persistent)
        throws PersistenceException {

        // Raise an exception, if the persistent to add is null.

        if (persistent == null) {

            // Checked before getPKUID is called, which would throw NullPointerException on null. A
            // persistent whose PKUID is already present replaces the stored one.
            this.category.error(47);
            
            throw new PersistenceException("The persistent is null.");
        }

        // Add the persistent to the persistents, using the
        // persistent's unique identifier.

        this.persistents.put(persistent.getPKUID(), persistent);
    }

    /**
     * Removes a persistent from the persistents.
     *
     * @param persistent the persistent to remove from the persistents
     *
     **/

    public void remove(Persistent persistent)
        throws PersistenceException {

        // Raise an exception, if the persistent to remove is null.

        if (persistent == null) {

            // Removal goes by PKUID, so whichever stored persistent has the same identifier is
            // removed, even if it is a different instance.
            this.category.error(48);
            
            throw new PersistenceException("The persistent is null.");
        }

        // Remove the persistent from the persistents, using the
        // persistent's unique identifier.

        this.persistents.remove(persistent.getPKUID());
    }

    /**
     * Removes a persistent from the persistents.
     *
     * @param identifier the persistent unique identifier
     *
     * @return the removed persistent
     *
     **/

    public Persistent remove(Object identifier) {
        // Returns null when no entry has this identifier. HashMap also accepts null as an
        // identifier.
        return (Persistent) this.persistents.remove(identifier);
    }

    /**
     * Gets a persistent from the persistents.
     *
     * @param identifier the persistent unique identifier
     *
     * @return the persistent corresponding to the unique
     * identifier specified
     *
     **/

    public Persistent lookup(Object identifier) {
        // Returns null when the identifier is not present.
        return (Persistent) this.persistents.get(identifier);
    }
}
