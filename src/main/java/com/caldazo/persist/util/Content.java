package com.caldazo.persist.util;

import com.caldazo.persist.PersistenceException;

import java.io.Serializable;

/** 
 * Wraps a collection of data making part of a persistent and dynamically
 * indexed using an identifier.
 *
 **/

public interface Content
    extends Serializable, Cloneable {

    /**
     * Add a value object to the data.
     *
     * @param pkey the key of the data to add
     * @param pvalue the data to add
     *
     **/

    void put(Object pkey, Object pvalue);

    /**
     * Get a value from the data.
     *
     * @param pkey the key of the data to get
     *
     * @return the value of the data
     *
     **/

    Object get(Object pkey);

    /**
     * Remove a value from the data.
     *
     * @param pkey the key of the data to remove
     *
     * @return the value of the data removed
     *
     **/

    Object remove(Object pkey);

    /**
     * Returns the number of data stored.
     *
     * @return the number of data stored
     *
     **/

    int size();

    /**
     * Tests if this data is empty.
     *
     * @return true if this data is empty
     *
     **/

    boolean isEmpty();

    /**
     * Clear all the data.
     *
     **/

    void clear();

    /**
     * Tests if this data contains the specified key.
     * 
     * @param pkey the key of data to search for
     *
     * @return true if this data contains the specified key
     *
     **/

    boolean containsProperty(Object pkey);

    /**
     * Merges a data.
     *
     * @param pcontent the data to merge
     *
     **/

    void merge(Content pcontent)
        throws PersistenceException;

    /**
     * Returns the keys in this data.
     *
     * @return the keys in this data
     *
     **/

    Object[] keys();

    /**
     * Gets the persistent unique identifier.
     *
     * @return the persistent unique identifier
     *
     **/

    Object getPKUID();

    /**
     * Gets a string representation representing the data
     * content's unique identity.
     *
     * @return the string representation representing the data content's
     * unique identity
     *
     **/

    String toKeyString();

    /**
     * Clones this object.
     *
     * @return the clone of this object
     *
     **/

    Object clone()
        throws CloneNotSupportedException;

    /**
     * Returns the hash code of this data.
     *
     **/

    int hashCode();

    /**
     * Tests if this data equals the specified object.
     *
     **/

    boolean equals(Object o);
}
