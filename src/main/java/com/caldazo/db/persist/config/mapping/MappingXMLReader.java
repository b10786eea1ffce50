package com.caldazo.db.persist.config.mapping;

import com.caldazo.db.jdbc.relation.Schema;
import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXParser;

/**
 * SAX parser whose handler is fed by a mapping broker over the given relation schema.
 */
public class MappingXMLReader extends GenericSAXParser
{
  /**
   * Constructor.
   *
   * @param schema
   *                  the relation database schema
   *
   * @throws ParsingException
   *                  if an error occurs during initialization
   */
  public MappingXMLReader(final Schema schema) throws ParsingException
  {
    // Set the XML broker
    setMappingXMLBroker(new MappingXMLBroker(schema));
  }


  public MappingXMLBroker getMappingXMLBroker()
  {
    // The setter accepts only mapping brokers, so this cast holds.
    return (MappingXMLBroker)super.handler.getGenericSAXBroker();
  }


  public void setMappingXMLBroker(MappingXMLBroker broker)
    throws ParsingException
  {
    super.handler.setGenericSAXBroker(broker);
  }
}
