/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.relation;

import com.caldazo.jdbc.type.dictionary.TypeDescriptor;

/**
 * A field of a relation.
 */
public class FieldDescriptor extends com.caldazo.jdbc.relation.dictionary.FieldDescriptor {

    public FieldDescriptor(String name, TypeDescriptor type, int size, boolean mandatory) {
        super(name, type, size, mandatory);
    }
}
