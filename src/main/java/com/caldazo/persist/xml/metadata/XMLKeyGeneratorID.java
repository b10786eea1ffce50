package com.caldazo.persist.xml.metadata;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

/** 
 * The XMLKeyGeneratorID manages the <generatorid> XML 
 * tag in the meta-data grammar.
 *
 **/

public class XMLKeyGeneratorID
    extends GenericSAXElement {

    /**
     * The name of the XML tag managed by this meta-data element.
     *
     **/

    public final static String ELEMENT = "generatorid";

    /**
     * Creates an XMLKeyGeneratorID instance.
     *
     **/

    public XMLKeyGeneratorID() {
        // Binds to the generatorid tag, whose name differs from the class name. The end tag text
        // is set as the key generator factory id without checks here.
        super(XMLKeyGeneratorID.ELEMENT);
    }
    
    /**
     * Sets the key generator factory id based on the end element value.
     *
     * @param broker the meta-data broker
     *
     * @param value the element value.
     *
     **/
    
    public void handleEnd(GenericSAXBroker broker, String value)
        throws ParsingException {
        ((MetaDataXMLBroker) broker).setKeyGeneratorFactoryID(value);
    }
}
