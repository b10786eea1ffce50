package com.caldazo.db.persist.config.mapping;

import com.caldazo.db.jdbc.relation.Relation;
import com.caldazo.db.jdbc.relation.Schema;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentClassDescriptors;
import com.caldazo.db.persist.uid.KeyAlgorithmRegistry;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.xml.common.ParsingException;
import com.caldazo.xml.sax.GenericSAXBroker;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Collects class descriptors while the mapping file is parsed. The handlers call in order:
 * makeClassDescriptor at a class start, then the key generator, pkuid and property setters, then
 * addClassDescriptor at the class end. The setters act on the current descriptor, so they throw
 * NullPointerException if no class element has started.
 */
public class MappingXMLBroker extends GenericSAXBroker
{
  /**
   * Current class descriptor.
   */
  protected PersistentClassDescriptor currentDescriptor = null;


  /**
   * Reference to class descriptors.
   */
  protected PersistentClassDescriptors classDescriptors = null;


  /**
   * Reference to relational schema.
   */
  protected Schema relationSchema = null;


  /**
   * Constructor.
   *
   * @throws ParsingException
   *                 if unsuccessful
   */
  public MappingXMLBroker(Schema schema) throws ParsingException
  {
    // A schema is required because every class element looks its table up in it.
    if (schema == null)
    {
      throw new IllegalArgumentException();
    }

    // Save the relation database schema
    this.relationSchema = schema;

    // Instantiate the class descriptor list
    classDescriptors = new PersistentClassDescriptors();

    // Load the XML configuration elements
    load();
  }


  /**
   * Initializes the XML persistence configuration elements.
   *
   * @throws ParsingException
   *                 if unsuccessful
   */
  protected void load() throws ParsingException
  {
    // One handler for each mapping element: class, key-generator, pkuid and property.
    super.elements.add(new XMLClass());
    super.elements.add(new XMLKeyGenerator());
    super.elements.add(new XMLPKUID());
    super.elements.add(new XMLProperty());
  }


  /**
   * Makes a persistent class descriptor.
   *
   * @param className
   *                  persistent class name
   * @param tableName
   *                  relational table name
   *
   * @throws ParsingException
   *                Indicates no relational information available
   */
  public void makeClassDescriptor(String className, String tableName) throws ParsingException
  {
    // Relation metadata is looked up by the upper-case table name
    Relation relation = tableName == null ? null : relationSchema.lookup(tableName.toUpperCase());

    // A missing table attribute and a table unknown to the schema both stop parsing here.
    if (relation == null)
    {
      throw new ParsingException("No relation metadata found for : " + tableName);
    }

    // This replaces the previous current descriptor, which was already added at its class end; the
    // new one joins the list only when this class element ends.
    currentDescriptor = new PersistentClassDescriptor(className, tableName, relation);
  }


  /**
   * Adds a class descriptor.
   */
  public void addClassDescriptor()
  {
    classDescriptors.addClassDescriptor(currentDescriptor);
  }


  /**
   * Assigns primary key unique identifier to the currently defined
   * persistent class descriptor.
   *
   * @param pkuidName
   *                 the name of the unique identifier property
   *
   * @param pkuidColumn
   *                 the unique identifier column name
   */
  public void setPKUIDProperty(String pkuidName, String pkuidColumn)
  {
    currentDescriptor.setPKUIDProperty(pkuidName, pkuidColumn);
  }


  /**
   * Assigns key generator to the currently defined persistent class descriptor.
   *
   * @param name
   *                 the key generator mnemonic
   *
   * @param shared
   *                 whether the key generator is shared
   */
  public void setKeyGenerator(String name, boolean shared) 
  {
    // An unknown generator name is raised as an Error, not a ParsingException, so callers that
    // catch only ParsingException will not stop it.
    String keyGenerator = KeyAlgorithmRegistry.lookupKeyGenerator(name);

    if (keyGenerator == null)
    {
      Object[] args = { name };
      throw new Error(LoggingManager.getLogger(getClass()).fatal(401, args));
    }

    currentDescriptor.setKeyGenerator(keyGenerator);
    currentDescriptor.setKeyGeneratorShared(shared);
  }


  /**
   * Adds a new property to the currently defined persistent type.
   *
   * @param propertyName
   *                  the name of the property to be persisted
   * @param propertyColumns
   *                  the relation column names to which the property maps
   *
   * @throws ParsingException
   *                  if unsuccessful
   */
  public void addProperty(final String propertyName,
                          final String propertyColumns)
    throws ParsingException
  {
    List listOfColumnNames = new ArrayList();

    try
    {
      // StringTokenizer treats each character of ", " as a delimiter, so "A, B", "A,B" and "A B"
      // all give [A, B]. A value made only of separators gives an empty list.
      StringTokenizer tokenizer = new StringTokenizer(propertyColumns, XMLProperty.COLUMNS_NAME_SEP);

      while (tokenizer.hasMoreTokens())
      {
        listOfColumnNames.add(tokenizer.nextToken());
      }
    }

    catch (Exception e)
    {
      // A null column list makes the tokenizer throw; it is reported here with the property name.
      throw new ParsingException("Unable to parse list of relation column names (" +
                                 propertyColumns +
                                 ") for property [" +
                                 propertyName +
                                 "]");
    }

    currentDescriptor.addProperty(propertyName, listOfColumnNames);
  }


  public PersistentClassDescriptors getClassDescriptors()
  {
    return classDescriptors;
  }
}
