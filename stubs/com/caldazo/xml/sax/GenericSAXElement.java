/*
 * Small replacement for the maker's com.caldazo.xml library, written from
 * this code's calls: one element of a grammar read by a GenericSAXBroker.
 */
package com.caldazo.xml.sax;

import com.caldazo.xml.common.ParsingException;
import org.xml.sax.Attributes;

/**
 * Handles the start and the end of the XML elements of one name. Both do
 * nothing unless a subclass says otherwise.
 */
public class GenericSAXElement {

    private final String name;

    public GenericSAXElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void handleStart(GenericSAXBroker broker, Attributes attributes) throws ParsingException {
    }

    /**
     * @param value the element's text, trimmed
     */
    public void handleEnd(GenericSAXBroker broker, String value) throws ParsingException {
    }
}
