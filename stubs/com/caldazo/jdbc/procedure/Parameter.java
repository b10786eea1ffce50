/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.procedure;

import com.caldazo.jdbc.type.dictionary.TypeDescriptor;

/**
 * A parameter of a procedure: the name of its field, and the type it is
 * bound as.
 */
public class Parameter {

    private final String name;
    private final TypeDescriptor type;

    public Parameter(String name, TypeDescriptor type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public TypeDescriptor getType() {
        return type;
    }

    public String toString() {
        return name;
    }
}
