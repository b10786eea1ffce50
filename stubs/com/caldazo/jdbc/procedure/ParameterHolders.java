/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.procedure;

/**
 * A number of parameter places in a statement.
 */
public class ParameterHolders {

    private final int count;

    public ParameterHolders(int count) {
        this.count = count;
    }

    public int size() {
        return count;
    }
}
