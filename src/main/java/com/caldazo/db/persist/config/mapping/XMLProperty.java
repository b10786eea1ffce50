package com.caldazo.db.persist.config.mapping;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;
import com.caldazo.xml.sax.GenericSAXElement;

import org.xml.sax.Attributes;

/**
 * Extension to the generic SAX element class that handles
 * the property element.
 */
public final class XMLProperty extends GenericSAXElement
{
  /**
   * XML element name.
   */
  private static final String ELEMENT = "property";


  /**
   * Property name.
   */
  private static final String NAME = "name";


  /** 
   * Multiple relation columns.
   */
  private static final String COLUMNS = "columns";


  /**
   * Alternate single relation column element name.
   */
  private static final String SINGLE_COLUMN = "column";


  /**
   * Relation column names separator.
   */
  static final String COLUMNS_NAME_SEP = ", ";


  /**
   * Constructor.
   */
  public XMLProperty()
  {
    super(ELEMENT);
  }


  /**
   * Handles the start the property XML element.
   */
  public void handleStart(final GenericSAXBroker broker,
                          final Attributes attributes)
    throws ParsingException
  {
    int attrCount = attributes.getLength();

    // Only a bare element is rejected here; a missing name is not checked.
    if (attrCount == 0)
    {
      String error = LoggingManager.getLogger(getClass()).error(312);
      throw new ParsingException(error);
    }

    String propertyName    = attributes.getValue(NAME);
    // The columns value is a list split on comma and space, so "FIRST, LAST" maps one property to
    // two columns.
    String propertyColumns = attributes.getValue(COLUMNS);

    // If the column list value is null, the column name may
    // have been specified as a single column
    if ((propertyColumns == null) ||
        (propertyColumns.length() == 0))
    {
      // If both attributes are absent, null reaches the broker, whose tokenizer fails and reports
      // a ParsingException naming the property.
      propertyColumns = attributes.getValue(SINGLE_COLUMN);
    }

    ((MappingXMLBroker)broker).addProperty(propertyName, propertyColumns);
  }
}
