package com.caldazo.db.persist.sql.prepared;

import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentProperty;

/**
 * This class is responsible for creating Prepared SQL Delete statements
 * Parameters will be filled in by the PersistenceAdapter using PreparedStatements
 * 
 * Null parameters will have to be handled elsewhere.
 * 
 */
public class FormatPreparedDeleteSQL extends FormatPreparedSQL
{
    /**
     * Construtor
     *
     */
    public FormatPreparedDeleteSQL()
    {
        // The implicit super() has already created the buffer and logger. Each array has one slot
        // because the statement carries exactly one placeholder, the primary key, and the same
        // arrays are reused on every call.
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
     * Format the DELETE prepared SQL statement.
     *
     * @param pcd the PersistentClassDescriptor which describes the class we want to delete.
     * @return the prepared statement SQL.
     */
    public String formatStatement( PersistentClassDescriptor pcd )
    {
        if ( pcd == null )
        {
            String errMsg = category.error(371);

            throw new IllegalArgumentException( errMsg );
        }

        // This clears the shared buffer and the single slot, so every call starts empty. The
        // arrays returned by the getters are overwritten by the next call.
        reset();

        buffer.append( "DELETE FROM " );
        buffer.append( pcd.getTableName() );
        buffer.append( " WHERE " );

        PersistentProperty pkUidProperty = pcd.getPKUIDProperty();

        // names[0] and fieldDescriptors[0] describe the only '?'. For table T keyed by ID the
        // result is "DELETE FROM T WHERE ID=?".
        names[0] = pkUidProperty.getColumnName();
        this.fieldDescriptors[0] = pkUidProperty.getFieldDescriptor();
        buffer.append( pkUidProperty.getColumnName() );
        buffer.append( "=" );
        buffer.append( "?" );

        return buffer.toString().trim();
    }
}
