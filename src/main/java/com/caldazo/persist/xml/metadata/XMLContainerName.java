package com.caldazo.persist.xml.metadata;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

/** 
 * The XMLContainerName manages the <containername> XML 
 * tag in the meta-data grammar.
 *
 **/

public class XMLContainerName
    extends GenericSAXElement {

    /**
     * The name of the XML tag managed by this meta-data element.
     *
     **/

    public final static String ELEMENT = "containername";

    /**
     * Creates an XMLContainerName instance.
     *
     **/

    public XMLContainerName() {
        // Binds to the containername tag. The end tag text is passed unchecked to the descriptor
        // being built, which must exist from an earlier persistentdescriptor start.
        super(XMLContainerName.ELEMENT);
    }
    
    /**
     * Sets the container name based on the end element value.
     *
     * @param broker the meta-data broker
     *
     * @param value the element value.
     *
     **/
    
    public void handleEnd(GenericSAXBroker broker, String value)
        throws ParsingException {
        ((MetaDataXMLBroker) broker).setContainerName(value);
    }
}
