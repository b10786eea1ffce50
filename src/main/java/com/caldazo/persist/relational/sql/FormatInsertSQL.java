package com.caldazo.persist.relational.sql;

import com.caldazo.jdbc.sql.FormatException;
import com.caldazo.lang.CTStringBuffer;
import com.caldazo.persist.util.Content;

/**
 * FormatInsertSQL.java
 * Access to relation databases
 */
public class FormatInsertSQL extends FormatSQLBase
{
	/**
	 * Holds the VALUES list, built in step with the column list in buffer. Both lists must stay in
	 * the same order.
	 */
	protected CTStringBuffer values = null;
    
	public FormatInsertSQL()
	{
		values = new CTStringBuffer();
	}
    
	/**
	 * Also clears values. Without this, a second insert would carry the first insert's values
	 * ahead of its own.
	 */
	public void reset()
	{
		super.reset();
		values.clear();
	}
    
	/**
	 * Get a SQL INSERT statement for the specified data.
	 * @param data the data to get an SQL INSERT statement for.
	 * @return a SQL INSERT statement for the specified data.
	 * @exception FormatException if the data is null.
	 */
	public String format(Content data) throws FormatException
	{
		if(data == null)
        {
			category.error(129);
			throw new FormatException("The data for the insert is null.");
        }
        
		// Calls this class's reset rather than super.reset, so that values is cleared as well.
		reset();
		buffer.append("INSERT INTO ");
		buffer.append(relation.getFullName());
		buffer.append("(");

		Object[] keys = data.keys();
		String column = null;
		Object value = null;
		boolean first = false;
		String[] positionIndex = relation.getPositionIndex();

		// Columns come from the relation's position index, not from data's keys. Every column is
		// written, in position order, with whatever data.get returns for it.
		for(int cc = 0 ; cc < positionIndex.length ; cc++)
        {
			column = positionIndex[cc];
			value = data.get(column);
			// Compute the columns spec.
			if(first)
            {
				buffer.append(",");
				values.append(",");
            }
			buffer.append(column);
			// Compute the value spec.
			values.append(super.formatFieldValue(column, value));
			// From the second column on, a comma goes before the entry in both lists.
			first=true;
        }
        
		// complete insert statement
		buffer.append(") VALUES (");
		buffer.append(values.toString());
		buffer.append(")");

		return buffer.toString();
	}
}
