package com.caldazo.db.persist.sql.prepared;

import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentProperty;
import com.caldazo.lang.CTStringBuffer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for creating Prepared SQL Insert statements
 * Parameters will be filled in by the PersistenceAdapter using PreparedStatements
 * 
 * Null parameters will have to be handled elsewhere.
 * 
 */
public class FormatPreparedInsertSQL extends FormatPreparedSQL
{
    /**
     * Holds the values list for the SQL.
     */
    protected CTStringBuffer values = null;

    /**
     * Constructor
     */
    public FormatPreparedInsertSQL()
    {
        super();
        // Placeholders are collected apart from the column list because they can only be appended
        // after the column list is closed.
        values = new CTStringBuffer();
    }

    /**
     * Reset for a new formatStatement
     *
     */
    public void reset()
    {
        super.reset();
        this.values.clear();
    }

    /**
     * Format the INSERT statement.
     *
     * @param persistentClassDescriptor - the PersistentClassDescriptor that describes
     * the class we want to insert.
     */
    public String formatStatement( PersistentClassDescriptor persistentClassDescriptor )
    {
        if ( persistentClassDescriptor == null )
        {
            String errMsg = category.error(371);
            throw new IllegalArgumentException( errMsg );
        }

        reset();

        buffer.append( "INSERT INTO " );
        buffer.append( persistentClassDescriptor.getTableName() );
        buffer.append( "(" );

        List columnNames = null;
        boolean needcomma = false;
        Map propertiesMap = persistentClassDescriptor.getProperties();

        PersistentProperty pkuidProperty = persistentClassDescriptor.getPKUIDProperty();

        String pkuidPropertyName = pkuidProperty.getPropertyName();
        String pkuidColumnName = pkuidProperty.getColumnName();

        Set keys = propertiesMap.keySet();
        int numcols = persistentClassDescriptor.getDbColumnNumber();

        // Fresh arrays are made on each call, sized from the descriptor. That count must be at
        // least the number of columns written below, or the store into names throws
        // ArrayIndexOutOfBoundsException. Unused trailing slots stay null.
        names = new String[numcols];

        this.fieldDescriptors = new FieldDescriptor[numcols];

        Iterator iter = keys.iterator();
        PersistentProperty currentProp = null;
        String propName = null, columnName = null;

        int propNameCounter = 0;

        while ( iter.hasNext() )
        {
            propName = (String) iter.next();

            currentProp = (PersistentProperty) propertiesMap.get( propName );

            columnNames = currentProp.getColumnNames();

            // A property with no column list adds nothing.
            if ( ( columnNames != null ) )
            {
                Iterator columnNameIter = columnNames.iterator();

                while ( columnNameIter.hasNext() )
                {
                    columnName = (String) columnNameIter.next();

                    // skip the PK column when it is mapped by a property other than the PK property
                    if ( ( columnName.compareToIgnoreCase( pkuidColumnName ) != 0 ) || ( propName.compareToIgnoreCase( pkuidPropertyName ) == 0 ) )
                    {
                        // Index i of names and fieldDescriptors matches the i-th '?', in the key
                        // iteration order of the properties map.
                        names[propNameCounter] = columnName;
                        this.fieldDescriptors[propNameCounter] = currentProp.getFieldDescriptor( columnName );
                        propNameCounter++;

                        // One flag drives both buffers, so the number of columns and the number of
                        // placeholders stay equal.
                        if ( needcomma )
                        {
                            buffer.append( "," );
                            values.append( "," );
                        }

                        buffer.append( columnName );
                        values.append( "?" );

                        needcomma = true;
                    }
                }
            }
        }

        // Example: property id (column ID, the primary key) and property owner (columns NAME, ID)
        // give "INSERT INTO T(ID,NAME) VALUES (?,?)" if the map yields id first. The ID column
        // mapped by owner is skipped.
        buffer.append( ") VALUES (" );
        buffer.append( values.toString() );
        buffer.append( ")" );

        return buffer.toString().trim();
    }
}
