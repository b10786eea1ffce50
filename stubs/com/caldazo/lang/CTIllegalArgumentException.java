/*
 * Small replacement for the maker's com.caldazo.lang library, written from
 * this code's calls.
 */
package com.caldazo.lang;

/**
 * An argument that the callee cannot take.
 */
public class CTIllegalArgumentException extends IllegalArgumentException {

    public CTIllegalArgumentException(String message) {
        super(message);
    }
}
