package com.caldazo.persist.xml.metadata;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

/** 
 * The XMLContainerFactory manages the <containerfactory> XML 
 * tag in the meta-data grammar.
 *
 **/

public class XMLContainerFactory
    extends GenericSAXElement {

    /**
     * The name of the XML tag managed by this meta-data element.
     *
     **/

    public final static String ELEMENT = "containerfactory";

    /**
     * Creates an XMLContainerFactory instance.
     *
     **/

    public XMLContainerFactory() {
        // Binds to the containerfactory tag. The end tag text names a class with a no-argument
        // constructor that must implement ContainerFactory. The broker must be a
        // MetaDataXMLBroker.
        super(XMLContainerFactory.ELEMENT);
    }
    
    /**
     * Sets the container factory based on the end element value.
     *
     * @param broker the meta-data broker
     *
     * @param value the element value.
     *
     **/

    public void handleEnd(GenericSAXBroker broker, String value)
        throws ParsingException {
        ((MetaDataXMLBroker) broker).setContainerFactory(value);
    }
}
