package com.caldazo.db.persist.config.session;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

/**
 * Handles the parsing of an xml element "peerfactory".
 */
public class XMLPeerFactory extends GenericSAXElement {
    public static final String ELEMENT = "peerfactory";
    
    /** Creates a new instance of XMLPeerFactory */
    public XMLPeerFactory() {
        super(XMLPeerFactory.ELEMENT);
    }

    /**
     * Called when the element ends. The text is stored as a class name and is loaded only when
     * getTransactionalPeerFactory is called.
     */
    public void handleEnd(GenericSAXBroker broker, String data)
                              throws ParsingException {
        ((PersistSessionXMLBroker) broker).setTransactionalPeerFactory(data);
    }

}
