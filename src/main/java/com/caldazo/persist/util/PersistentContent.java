package com.caldazo.persist.util;

import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.PersistentConstants;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** 
 * A persistent data held in a map: any key, usually a field
 * name, indexes its value. Keys keep the order in which they
 * were first put.
 *
 **/

public class PersistentContent
    implements Content {

    // The values of the data by key.

    protected LinkedHashMap data = null;

    /**
     * Creates an empty PersistentContent instance.
     *
     **/

    public PersistentContent() {
        // A LinkedHashMap keeps the first insertion order; putting a key again keeps its place.
        this.data = new LinkedHashMap();
    }

    public void put(Object pkey, Object pvalue) {
        this.data.put(pkey, pvalue);
    }

    public Object get(Object pkey) {
        return this.data.get(pkey);
    }

    public Object remove(Object pkey) {
        return this.data.remove(pkey);
    }

    public int size() {
        return this.data.size();
    }

    public boolean isEmpty() {
        return this.data.isEmpty();
    }

    public void clear() {
        this.data.clear();
    }

    public boolean containsProperty(Object pkey) {
        return this.data.containsKey(pkey);
    }

    /**
     * Merges a data: each of its values replaces the value
     * of the same key.
     *
     * @param pcontent the data to merge
     *
     **/

    public void merge(Content pcontent)
        throws PersistenceException {

        if (pcontent == null) {
            throw new PersistenceException("The data to merge is null.");
        }

        Object[] keys = pcontent.keys();

        // Keys are merged in the order of the merged data. Keys it lacks keep their values.
        for (int index = 0; index < keys.length; index++) {
            this.put(keys[index], pcontent.get(keys[index]));
        }
    }

    public Object[] keys() {
        return this.data.keySet().toArray();
    }

    public Object getPKUID() {
        // Null when no key is stored under PKUID.
        return this.get(PersistentConstants.PKUID);
    }

    /**
     * Gets the keys of this data joined by '_'.
     *
     * @return the string representation of the data keys
     *
     **/

    public String toKeyString() {
        // Keys NAME then PRICE give "NAME_PRICE".
        StringBuffer buffer = new StringBuffer();

        for (Iterator iterator = this.data.keySet().iterator(); iterator.hasNext();) {
            buffer.append(iterator.next());
            if (iterator.hasNext()) {
                buffer.append('_');
            }
        }
        return buffer.toString();
    }

    /**
     * Clones this data: the clone has its own map of the
     * same values.
     *
     **/

    public Object clone() {
        PersistentContent content = new PersistentContent();
        // Shallow: the clone shares the value objects, and only the map is its own.
        content.data.putAll(this.data);
        return content;
    }

    public int hashCode() {
        // Two PersistentContents with equal entries give equal hashes.
        return this.data.hashCode();
    }

    /**
     * Tests if the object is a data of the same keys and
     * values.
     *
     **/

    public boolean equals(Object o) {
        // Any Content with the same keys and values is equal; the order of the keys does not
        // count.
        if (!(o instanceof Content) || ((Content) o).size() != this.size()) {
            return false;
        }
        Content content = (Content) o;
        for (Iterator iterator = this.data.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object value = entry.getValue();
            // containsProperty tells a missing key from a key held with a null value.
            if (!content.containsProperty(entry.getKey())
                || (value == null ? content.get(entry.getKey()) != null : !value.equals(content.get(entry.getKey())))) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        return this.data.toString();
    }
}
