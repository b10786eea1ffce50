package com.caldazo.persist.relational.sql;

import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.sql.FormatException;
import com.caldazo.lang.CTStringBuffer;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

/**
 * FormatSQLBase.java
 * Access to relation databases
 */
public abstract class FormatSQLBase
{
	/**
	 * Holds the statement being built. Each format call clears it first, so an instance builds one
	 * statement at a time.
	 */
	protected CTStringBuffer buffer = null;
	/**
	 * Must be set through setRelation before any format call, because the format methods
	 * dereference it.
	 */
	protected Relation relation = null;
	protected CTLogger category = null;

	public FormatSQLBase()
	{
        // Set before anything else because setRelation logs through it when the relation is null.
        category = LoggingManager.getLogger(getClass());
		buffer = new CTStringBuffer();
	}

	/**
	 * Get the relation for the formatter.
	 * @return the relation for the formatter.
	 */
	public Relation getRelation()
	{
		return relation;
	}

	/**
	 * Set the relation for the formatter.
	 * @param relation the relation for the formatter.
	 * @exception FormatException if the relation is null.
	 */
	public void setRelation(Relation relation) throws FormatException
	{
		if(relation == null)
        {
			category.error(120);
			throw new FormatException("The relation is null.");
        }
		this.relation = relation;
    }

	/**
	 * Reset this formatter. This allows instances of this
	 * class to be reused with different relations.
	 */
	public void reset()
    {
		// Only the buffer is cleared. The relation stays set until setRelation is called again.
		buffer.clear();
    }

	/**
	 * Format a field value.
	 * @param name the name of the field to be formatted.
	 * @param value the value for the field.
	 * @return the formatted field value.
	 * @exception FormatException if an error occured.
	 */
	protected String formatFieldValue(String name, Object value) throws FormatException
    {
		// Get the field descriptor
		FieldDescriptor field = relation.lookup(name);
        // A name the relation does not know is an error, not a skipped column. The message is
        // built from log code 45 with the name.
        if(field == null)
        {
            Object[] params = { name };
            throw new FormatException(category.error(45, params));
        }
		// Return the formatted value.
		return field.getFieldType().formatForSQLStatement(value);
    }
}
