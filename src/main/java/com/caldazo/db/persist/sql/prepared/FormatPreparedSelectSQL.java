package com.caldazo.db.persist.sql.prepared;

import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentProperty;

/**
 * This class is responsible for creating Select SQL for the specified object database id.
 * Parameters will be filled in by the PersistenceAdapter using PreparedStatements
 * 
 * Null parameters will have to be handled elsewhere.
 * 
 */
public class FormatPreparedSelectSQL extends FormatPreparedSQL
{
    /**
     * Construtor
     *
     */
    public FormatPreparedSelectSQL()
    {
        // The implicit super() has already created the buffer and logger. The single slot holds
        // the one primary-key placeholder and is reused on every call.
        names = new String[1];
        
        this.fieldDescriptors = new FieldDescriptor[1];
    }

    /**
     * Reset for a new formatStatement
     *
     */
    public void reset()
    {
        super.reset();
        names[0] = null;
        this.fieldDescriptors[0] = null;
    }

    /**
     * Format the SELECT prepared SQL statement.
     *
     * @param pcd the PersistentClassDescriptor which describes the class we want to select.
     * @return the prepared statement SQL.
     */
    public String formatStatement( PersistentClassDescriptor pcd )
    {
        if ( pcd == null )
        {
            String errMsg = category.error(371);

            throw new IllegalArgumentException( errMsg );
        }

        // This empties the buffer and the slot so nothing from a previous call carries over.
        reset();

        buffer.append( "SELECT * FROM " );
        buffer.append( pcd.getTableName() );
        buffer.append( " WHERE " );

        PersistentProperty pkUidProperty = pcd.getPKUIDProperty();

        buffer.append( pkUidProperty.getColumnName() );
        buffer.append( "=" );
        buffer.append( "?" );

        // Slot 0 pairs with the only '?'. For table T keyed by ID the result is "SELECT * FROM T
        // WHERE ID=?".
        names[0] = pkUidProperty.getColumnName();
        this.fieldDescriptors[0] = pkUidProperty.getFieldDescriptor();

        return buffer.toString().trim();
    }
}
