/*
 * Small replacement for the maker's com.caldazo.lang library, written from
 * this code's calls: a reusable string buffer.
 */
package com.caldazo.lang;

/**
 * String buffer that can be cleared and filled again.
 */
public class CTStringBuffer {

    private final StringBuilder buffer;

    public CTStringBuffer() {
        buffer = new StringBuilder();
    }

    public CTStringBuffer(int capacity) {
        buffer = new StringBuilder(capacity);
    }

    public CTStringBuffer append(Object value) {
        buffer.append(value);
        return this;
    }

    public CTStringBuffer append(String value) {
        buffer.append(value);
        return this;
    }

    public CTStringBuffer append(char value) {
        buffer.append(value);
        return this;
    }

    public void clear() {
        buffer.setLength(0);
    }

    public String toString() {
        return buffer.toString();
    }
}
