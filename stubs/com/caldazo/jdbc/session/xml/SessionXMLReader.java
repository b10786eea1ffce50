/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.session.xml;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXParser;

/**
 * Parses a session XML file with a {@link SessionXMLBroker}.
 */
public class SessionXMLReader extends GenericSAXParser {

    public SessionXMLReader() throws ParsingException {
        this(new SessionXMLBroker());
    }

    public SessionXMLReader(SessionXMLBroker broker) throws ParsingException {
        handler.setGenericSAXBroker(broker);
    }

    public SessionXMLBroker getSessionXMLBroker() {
        return (SessionXMLBroker) handler.getGenericSAXBroker();
    }
}
