/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.relation;

/**
 * Fields, in order.
 */
public class FieldDescriptors extends com.caldazo.jdbc.relation.dictionary.FieldDescriptors {

    public FieldDescriptor get(int index) {
        return (FieldDescriptor) super.get(index);
    }

    /**
     * @return the field of that name, or null
     */
    public FieldDescriptor lookup(String name) {
        int index = indexOf(name);
        return index < 0 ? null : get(index);
    }
}
