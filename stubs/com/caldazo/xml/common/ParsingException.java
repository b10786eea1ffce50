/*
 * Small replacement for the maker's com.caldazo.xml library, written from
 * this code's calls.
 */
package com.caldazo.xml.common;

/**
 * An XML document that cannot be read or whose content is refused.
 */
public class ParsingException extends Exception {

    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
