package com.caldazo.persist.xml.metadata;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

/** 
 * The XMLBusinessKeyGenerator manages the <businesskeygenerator> XML 
 * tag in the meta-data grammar.
 *
 **/

public class XMLBusinessKeyGenerator
    extends GenericSAXElement {

    /**
     * The name of the XML tag managed by this meta-data element.
     *
     **/

    public final static String ELEMENT = "businesskeygenerator";

    /**
     * Creates an XMLBusinessKeyGenerator instance.
     *
     **/

    public XMLBusinessKeyGenerator() {
        // Binds this element to the businesskeygenerator tag. At the end tag the text is used as a
        // class name and instantiated. handleEnd casts the broker, so it must be a
        // MetaDataXMLBroker.
        super(XMLBusinessKeyGenerator.ELEMENT);
    }
    
    /**
     * Sets the business key generator based on the end element value.
     *
     * @param broker the meta-data broker
     *
     * @param value the element value.
     *
     **/
    
    public void handleEnd(GenericSAXBroker broker, String value)
        throws ParsingException {
        ((MetaDataXMLBroker) broker).setBusinessKeyGenerator(value);
    }
}
