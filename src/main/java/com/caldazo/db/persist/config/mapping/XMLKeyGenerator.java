/*
 * Handles the key-generator mapping element by reading its name and optional shared flag and
 * passing both to the mapping broker, which sets them on the class descriptor currently being
 * built.
 */
package com.caldazo.db.persist.config.mapping;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

import org.xml.sax.Attributes;

/**
 * Extension to the generic SAX element class that handles
 * the key generator element.
 */
public class XMLKeyGenerator  extends GenericSAXElement
{
  public static final String ELEMENT = "key-generator";
  public static final String SHARED  = "shared";
  public static final String NAME    = "name";


  /**
   * Constructor.
   */
  public XMLKeyGenerator()
  {
    super(ELEMENT);
  }


  /**
   * Handles the start the key generator XML element.
   */
  public void handleStart(final GenericSAXBroker broker,
                          final Attributes attributes)
    throws ParsingException
  {
    int attrCount = attributes.getLength();

    if (attrCount == 0)
    {
      String error = LoggingManager.getLogger(getClass()).error(310);
      throw new ParsingException(error);
    }

    String generatorID = attributes.getValue(NAME);

    // A missing or empty name is rejected with the same logged error as an element with no
    // attributes.
    if ((generatorID == null) ||
        (generatorID.length() == 0))
    {
      throw new ParsingException(LoggingManager.getLogger(getClass()).error(310));
    }

    // Shared defaults to true and is read only when exactly two attributes are present; for
    // example, name plus shared="false" gives false, while a second attribute other than shared
    // makes getValue return null, which Boolean.valueOf turns into false.
    boolean shared = true;

    if (attrCount == 2)
    {
      String val = attributes.getValue(SHARED);
      shared = Boolean.valueOf(val).booleanValue();
    }

    ((MappingXMLBroker)broker).setKeyGenerator(generatorID, shared);
  }
}
