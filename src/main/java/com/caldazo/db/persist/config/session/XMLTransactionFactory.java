package com.caldazo.db.persist.config.session;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

/**
 * Handles the parsing of an xml element "transactionfactory".
 */
public class XMLTransactionFactory extends GenericSAXElement {
    public static final String ELEMENT = "transactionfactory";
    
    /** Creates a new instance of XMLTransactionFactory */
    public XMLTransactionFactory() {
        super(XMLTransactionFactory.ELEMENT);
    }

    /**
     * Called when the element ends. The text is stored as a class name and is loaded only when
     * getSessionTransactionFactory is called.
     */
    public void handleEnd(GenericSAXBroker broker, String data)
                              throws ParsingException {
        ((PersistSessionXMLBroker) broker).setTransactionFactory(data);
    }

}
