/*
 * Small replacement for the maker's com.caldazo.util library, written from
 * this code's calls: the base of the enumerated types.
 */
package com.caldazo.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Enumerated value with an ordinal and a name; subclasses hold their values
 * in an array in ordinal order.
 */
public abstract class Enum implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int ordinal;
    private final String name;

    protected Enum(int ordinal, String name) {
        this.ordinal = ordinal;
        this.name = name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    /**
     * Iterates over the values from this one on.
     */
    public abstract Iterator iterator();

    /**
     * @return the value of that ordinal among the values, or null
     */
    public static Enum getEnumeration(int ordinal, Enum[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].ordinal == ordinal) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Iterates over the values of an enumeration, from a given one to the last.
     */
    public static class EnumIterator implements Iterator {

        private final Enum[] values;
        private int index;

        public EnumIterator(Enum current, Enum first, Enum[] values) {
            this.values = values;
            this.index = current.ordinal - first.ordinal;
        }

        public boolean hasNext() {
            return index < values.length;
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return values[index++];
        }
    }
}
