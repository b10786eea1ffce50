package com.caldazo.persist.xml.metadata;

import com.caldazo.persist.metadata.MetaDataRegistry;
import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXParser;

/** 
 * SAX Parser for XML expressing metadata.
 *
 **/

public class MetaDataXMLReader 
    extends GenericSAXParser {

    /**
     * Creates a MetaDataXMLReader instance.
     *
     **/

    public MetaDataXMLReader(MetaDataRegistry registry) 
        throws ParsingException {
        super();
	// Constructing the broker throws ParsingException for a null registry, so no reader is created
	// without one.
	setMetaDataXMLBroker(new MetaDataXMLBroker(registry));
    }
    
    /**
     * Gets the attached meta-data broker.
     *
     * @return the attached meta-data broker
     *
     **/
    
    public MetaDataXMLBroker getMetaDataXMLBroker() {
        // The cast holds only while the broker was set through setMetaDataXMLBroker.
        return (MetaDataXMLBroker) super.handler.getGenericSAXBroker();
    }
    
    /**
     * Sets the meta-data broker.
     *
     * @param broker the meta-data broker to set
     *
     **/
    
    public void setMetaDataXMLBroker(MetaDataXMLBroker broker) 
        throws ParsingException {
        super.handler.setGenericSAXBroker(broker);
    }
}
