package com.caldazo.persist.xml.metadata;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

/** 
 * The XMLPersisted manages the <persisted> XML tag in the meta-data 
 * grammar.
 *
 **/

public class XMLPersisted
    extends GenericSAXElement {

    /**
     * The name of the XML tag managed by this meta-data element.
     *
     **/

    public final static String ELEMENT = "persisted";

    /**
     * Creates an XMLPersisted instance.
     *
     **/

    public XMLPersisted() {
        // Binds to the persisted tag. Null or empty text raises ParsingException. Other text goes
        // through Boolean.valueOf, so only "true", in any case, sets the flag.
        super(XMLPersisted.ELEMENT);
    }
    
    /**
     * Sets the "is persisted" flag based on the end element value.
     *
     * @param broker the meta-data broker
     *
     * @param value the element value.
     *
     **/
    
    public void handleEnd(GenericSAXBroker broker, String value)
        throws ParsingException {
        ((MetaDataXMLBroker) broker).setPersisted(value);
    }
}
