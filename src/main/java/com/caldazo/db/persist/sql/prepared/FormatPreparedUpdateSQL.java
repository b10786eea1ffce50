package com.caldazo.db.persist.sql.prepared;

import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentProperty;
import com.caldazo.lang.CTStringBuffer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for creating Prepared SQL Update statements
 * Parameters will be filled in by the PersistenceAdapter using PreparedStatements
 * 
 * Null parameters will have to be handled elsewhere.
 * 
 */
public class FormatPreparedUpdateSQL extends FormatPreparedSQL
{
    /**
     * Holds the values list for the SQL.
     */
    protected CTStringBuffer values = null;

    /**
     * Constructor.
     */
    public FormatPreparedUpdateSQL()
    {
        super();
        values = new CTStringBuffer();
    }

    /**
     * Reset for a new formatStatement.
     *
     */
    public void reset()
    {
        super.reset();
        this.values.clear();
    }

    /**
     * Format the Update statement.
     *
     * @param persistentClassDescriptor - the PersistentClassDescriptor that describes.
     * the class we want to update.
     * @return the prepared statement SQL.
     */
    public String formatStatement( PersistentClassDescriptor persistentClassDescriptor )
    {
        if ( persistentClassDescriptor == null )
        {
            String errMsg = category.error(371);
            throw new IllegalArgumentException( errMsg );
        }

        reset();

        buffer.append( "UPDATE " );
        buffer.append( persistentClassDescriptor.getTableName() );
        buffer.append( " SET " );

        String colname = null;
        boolean needcomma = false;
        int propNameCounter = 0;
        List columnNames = null;
        Map propertiesMap = persistentClassDescriptor.getProperties();
        // The arrays are sized from the descriptor and must hold every SET column plus the
        // trailing WHERE key, or a store throws ArrayIndexOutOfBoundsException. Unused slots stay
        // null.
        int numcols = persistentClassDescriptor.getDbColumnNumber();

        PersistentProperty pkuidProperty = persistentClassDescriptor.getPKUIDProperty();

        names = new String[numcols];

        this.fieldDescriptors = new FieldDescriptor[numcols];

        // The key column is captured once so the column loop can drop it even when another
        // property maps it.
        String primaryKeyCol = pkuidProperty.getColumnName();

        Iterator iter = propertiesMap.keySet().iterator();

        PersistentProperty currentProp = null;

        while ( iter.hasNext() )
        {
            // Property order, and so parameter order, follows the key iteration order of the map.
            currentProp = (PersistentProperty) propertiesMap.get( iter.next() );

            //Do NOT include the PK in the update statement.
            if ( currentProp.getPropertyName().equalsIgnoreCase( pkuidProperty.getPropertyName() ) )
            {
                continue;
            }

            columnNames = currentProp.getColumnNames();

            // A property with no column list contributes nothing.
            if ( columnNames != null )
            {
                Iterator columnNameIter = columnNames.iterator();

                while ( columnNameIter.hasNext() )
                {
                    colname = (String) columnNameIter.next();

                    //Do NOT include the PK in the update statement, including any secondary pk columns.
                    if ( colname.equalsIgnoreCase( primaryKeyCol ) )
                    {
                        continue;
                    }

                    if ( needcomma )
                    {
                        buffer.append( "," );
                    }

                    buffer.append( colname );
                    buffer.append( "=" );
                    buffer.append( "?" );

                    // Names are recorded in the same order as the '?' just appended, so index i
                    // binds the i-th parameter.
                    names[propNameCounter] = colname;
                    this.fieldDescriptors[propNameCounter] = currentProp.getFieldDescriptor( colname );
                    propNameCounter++;

                    needcomma = true;
                }
            }
        }

        buffer.append( " WHERE " );
        buffer.append( pkuidProperty.getColumnName() );
        buffer.append( "=" );
        buffer.append( "?" );

        // The key parameter is always last, at the index after the SET columns. Example: key ID
        // with properties name (NAME) and age (AGE) gives "UPDATE T SET NAME=?,AGE=? WHERE ID=?"
        // and names [NAME, AGE, ID], given that map order.
        names[propNameCounter] = pkuidProperty.getColumnName();
        this.fieldDescriptors[propNameCounter] = pkuidProperty.getFieldDescriptor();

        return buffer.toString().trim();

    }
}
