package com.caldazo.persist.xml.metadata;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

/** 
 * The XMLPersistLocation manages the <location> XML 
 * tag in the meta-data grammar.
 *
 **/

public class XMLPersistLocation
    extends GenericSAXElement {

    /**
     * The name of the XML tag managed by this meta-data element.
     *
     **/

    public final static String ELEMENT = "location";

    /**
     * Creates an XMLPersistLocation instance.
     *
     **/

    public XMLPersistLocation() {
        // Binds to the location tag. The end tag text is set as the persist location of the
        // descriptor created by the last persistentdescriptor start.
        super(XMLPersistLocation.ELEMENT);
    }
    
    /**
     * Sets the persist location based on the end element value.
     *
     * @param broker the meta-data broker
     *
     * @param value the element value.
     *
     **/
    
    public void handleEnd(GenericSAXBroker broker, String value)
        throws ParsingException {
        ((MetaDataXMLBroker) broker).setPersistLocation(value);
    }
}
