package com.caldazo.db.persist.config.mapping;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

import org.xml.sax.Attributes;

/**
 * Extension to the generic SAX element class that handles
 * the class element.
 */
public class XMLClass extends GenericSAXElement
{
  public static final String ELEMENT = "class";
  public static final String NAME    = "name";
  public static final String TABLE   = "table";


  /**
   * Constructor.
   */
  public XMLClass()
  {
    super(ELEMENT);
  }


  /**
   * Handles the start the class XML element.
   */
  public void handleStart(final GenericSAXBroker broker,
                          final Attributes attributes)
    throws ParsingException
  {
    int attrCount = attributes.getLength();

    // Only an element with no attributes is rejected here; a partial one passes, and the broker
    // rejects a missing table.
    if (attrCount == 0)
    {
      String error = LoggingManager.getLogger(getClass()).error(309);
      throw new ParsingException(error);
    }

    // The name may be null; only the table is checked, by the broker.
    String className = attributes.getValue(NAME);
    String tableName = attributes.getValue(TABLE);
    ((MappingXMLBroker)broker).makeClassDescriptor(className, tableName);
  }


  /**
   * Handles the end of the class XML element.
   */
  public void handleEnd(GenericSAXBroker broker, String id)
    throws ParsingException
  {
    ((MappingXMLBroker)broker).addClassDescriptor();
  }
}
