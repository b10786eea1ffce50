package com.caldazo.persist.xml.metadata;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

/** 
 * The XMLPersistentName manages the <persistentname> XML 
 * tag in the meta-data grammar.
 *
 **/

public class XMLPersistentName
    extends GenericSAXElement {

    /**
     * The name of the XML tag managed by this meta-data element.
     *
     **/

    public final static String ELEMENT = "persistentname";

    /**
     * Creates an XMLPersistentName instance.
     *
     **/

    public XMLPersistentName() {
        // Binds to the persistentname tag. The end tag text is set as the persistent name, and a
        // PersistenceException from the descriptor surfaces as ParsingException.
        super(XMLPersistentName.ELEMENT);
    }
    
    /**
     * Sets the persistent name based on the end element value.
     *
     * @param broker the meta-data broker
     *
     * @param value the element value.
     *
     **/
    
    public void handleEnd(GenericSAXBroker broker, String value)
        throws ParsingException {
        ((MetaDataXMLBroker) broker).setPersistentName(value);
    }
}
