/*
 * Small replacement for the maker's com.caldazo.xml library, written from
 * this code's calls: hands the events of a SAX parse to the grammar's elements.
 */
package com.caldazo.xml.sax;

import com.caldazo.xml.common.ParsingException;
import java.util.ArrayList;
import java.util.List;
import org.xml.sax.Attributes;

/**
 * Holds the elements of a grammar, which subclasses add to {@link #elements},
 * and sends each start and end event to the element of that name. Elements
 * of no known name are passed over.
 */
public class GenericSAXBroker {

    protected List<GenericSAXElement> elements = new ArrayList<>();

    public void startElement(String name, Attributes attributes) throws ParsingException {
        GenericSAXElement element = lookup(name);
        if (element != null) {
            element.handleStart(this, attributes);
        }
    }

    public void endElement(String name, String value) throws ParsingException {
        GenericSAXElement element = lookup(name);
        if (element != null) {
            element.handleEnd(this, value);
        }
    }

    private GenericSAXElement lookup(String name) {
        for (GenericSAXElement element : elements) {
            if (element.getName().equals(name)) {
                return element;
            }
        }
        return null;
    }
}
