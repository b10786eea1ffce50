package com.caldazo.db.persist.config.session;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXParser;

/**
 * Implements a SAX parser for the XML session configuration file.
 */
public class PersistSessionXMLReader extends GenericSAXParser {
    public PersistSessionXMLReader() throws ParsingException {
        super();
        // A broker is installed at construction, so the handler already has one before the first
        // parse.
        setPersistSessionXMLBroker(new PersistSessionXMLBroker());
    }
    
    /**
     * @return the session broker instance used for the last parsing.
     */
    public PersistSessionXMLBroker getPersistSessionXMLBroker() {
        // The cast holds only while the handler's broker was set through this class.
        return (PersistSessionXMLBroker) super.handler.getGenericSAXBroker();
    }
    
    /**
     * @param broker The session broker instance to use for the next parsing.
     */
    public void setPersistSessionXMLBroker(PersistSessionXMLBroker broker) {
        try {
            super.handler.setGenericSAXBroker(broker);
        } catch (ParsingException pe) {
            // The checked ParsingException becomes unchecked, and only its message is kept.
            throw new IllegalArgumentException(pe.getMessage());
        }
    }
}
