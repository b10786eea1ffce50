package com.caldazo.persist.xml.metadata;

import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

/** 
 * The XMLPersistentClass manages the <persistentclass> XML 
 * tag in the meta-data grammar.
 *
 **/

public class XMLPersistentClass
    extends GenericSAXElement {

    /**
     * The name of the XML tag managed by this meta-data element.
     *
     **/

    public final static String ELEMENT = "persistentclass";

    /**
     * Creates an XMLPersistentClass instance.
     *
     **/

    public XMLPersistentClass() {
        // Binds to the persistentclass tag. The end tag text is loaded with Class.forName, and a
        // class that cannot be loaded stops parsing with ParsingException.
        super(XMLPersistentClass.ELEMENT);
    }
    
    /**
     * Sets the persistent class based on the end element value.
     *
     * @param broker the meta-data broker
     *
     * @param value the element value.
     *
     **/
    
    public void handleEnd(GenericSAXBroker broker, String value)
        throws ParsingException {
        ((MetaDataXMLBroker) broker).setPersistentClass(value);
    }
}
