package com.caldazo.persist.xml.metadata;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

/** 
 * The XMLDescriptorClass manages the <descriptorclass> XML
 * tag in the meta-data grammar.
 *
 **/

public class XMLDescriptorClass
    extends GenericSAXElement {

    /**
     * The name of the XML tag managed by this meta-data element.
     *
     **/

    public final static String ELEMENT = "descriptorclass";

    /**
     * Creates an XMLDescriptorClass instance.
     *
     **/

    public XMLDescriptorClass() {
        // Binds to the descriptorclass tag. The end tag text names a PersistentDescriptor class,
        // which is registered at once, apart from the descriptor built from the other tags.
        super(XMLDescriptorClass.ELEMENT);
    }
    
    /**
     * Sets the persistent descriptor based on the end element value.
     *
     * @param broker the meta-data broker
     *
     * @param value the element value.
     *
     **/
    
    public void handleEnd(GenericSAXBroker broker, String value)
        throws ParsingException {
        ((MetaDataXMLBroker) broker).loadDescriptorClass(value);
    }
}
