package com.caldazo.db.persist.config.mapping;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

import org.xml.sax.Attributes;

/**
 * Extension to the generic SAX element class that handles
 * the primary key unique identifier element.
 */
public class XMLPKUID extends GenericSAXElement
{
  public static final String ELEMENT = "pkuid";
  public static final String NAME    = "name";
  public static final String COLUMNS = "columns";
  public static final String SINGLE_COLUMN = "column";


  /**
   * Constructor.
   */
  public XMLPKUID()
  {
    super(ELEMENT);
  }


  /**
   * Handles the start the primary key unique identifier XML element.
   */
  public void handleStart(final GenericSAXBroker broker,
                          final Attributes attributes)
    throws ParsingException
  {
    int attrCount = attributes.getLength();

    // Only a bare element is rejected here; a missing name is passed on as null.
    if (attrCount == 0)
    {
      String error = LoggingManager.getLogger(getClass()).error(311);
      throw new ParsingException(error);
    }

    String pkuidName  = attributes.getValue(NAME);
    String pkuidColumn = attributes.getValue(COLUMNS);

    // If multiple column value is null, the unique identifier
    // may have been specified as a single column
    if ((pkuidColumn == null) ||
        (pkuidColumn.length() == 0))
    {
      // A non-empty columns attribute wins; otherwise column is used. If both are absent, null
      // reaches the broker unchecked.
      pkuidColumn = attributes.getValue(SINGLE_COLUMN);
    }

    ((MappingXMLBroker)broker).setPKUIDProperty(pkuidName, pkuidColumn);
  }
}
