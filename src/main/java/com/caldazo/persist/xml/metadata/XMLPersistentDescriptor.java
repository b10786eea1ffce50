package com.caldazo.persist.xml.metadata;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

import org.xml.sax.Attributes;

/** 
 * The XMLPersistentDescriptor manages the <persistentdescriptor> XML 
 * tag in the meta-data grammar.
 *
 **/

public class XMLPersistentDescriptor
    extends GenericSAXElement {

    /**
     * The name of the XML tag managed by this meta-data element.
     *
     **/

    public final static String ELEMENT = "persistentdescriptor";

    /**
     * Creates an XMLPersistentDescriptor instance.
     *
     **/

    public XMLPersistentDescriptor() {
        // Binds to the persistentdescriptor tag. Its start resets the broker to a fresh descriptor
        // and its end registers it, so the child tags in between fill one descriptor. A second
        // start before the end replaces that descriptor.
        super(XMLPersistentDescriptor.ELEMENT);
    }
    
    /**
     * Resets the meta-data broker at the start of the
     * element.
     *
     * @param broker the meta-data broker
     *
     * @param attributes the element attributes.
     *
     **/
    
    public void handleStart(GenericSAXBroker broker, Attributes attributes)
        throws ParsingException {
        ((MetaDataXMLBroker) broker).reset();
    }

    /**
     * Register the persistent descriptor at the end of the element.
     *
     * @param broker the meta-data broker
     *
     * @param value the element value.
     *
     **/
    
    public void handleEnd(GenericSAXBroker broker, String value)
        throws ParsingException {
        ((MetaDataXMLBroker) broker).register();
    }
}
