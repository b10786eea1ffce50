package com.caldazo.db.persist.sql.prepared;

import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.lang.CTStringBuffer;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

/**
 * Base for the other classes which generate prepared SQL statements.  Includes the
 * method getPropertyDbNames which provides the SQL statement parameter names in
 * their expected order.
 */
public abstract class FormatPreparedSQL
{
    /**
     * Define the prepared format sql buffer.
     */
    protected CTStringBuffer buffer = null;

    /**
     * Logger.
     */
    protected CTLogger category = null;

    /**
     * The field descriptors for the field names.
     */
    protected FieldDescriptor[] fieldDescriptors = null;
    /**
     * The db parameter names in the prepared statement.
     */
    protected String[] names = null;

    /**
     * Constructor.
     */
    public FormatPreparedSQL()
    {
        // getClass() names the logger after the concrete subclass.
        this.category = LoggingManager.getLogger(this.getClass());
        buffer = new CTStringBuffer();
    }

    /**
     * Reset for a new formatStatement.
     */
    public void reset()
    {
        // This clears only the SQL buffer. Subclasses override it to clear their own state and
        // call this first.
        buffer.clear();
    }

    /**
     * Get the DB names of the parameters in the SQL statement.
     *
     * @return the db names of the params in the sql statement.
     */
    public String[] getPropertyDbNames()
    {
        // This returns the internal array, not a copy. Entry i names the column bound to the i-th
        // '?', parallel to getFieldDescriptors().
        return names;
    }

    /**
     * Get the field descriptors which relate to each field in the SQL
     * statement.
     *
     * @return the field descriptors which relate to the fields in the SQL
     * statement.
     */
    public FieldDescriptor[] getFieldDescriptors()
    {
        // This is the same internal array, valid only until the next formatStatement call.
        return this.fieldDescriptors;
    }
}
