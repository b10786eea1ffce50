package com.caldazo.persist.relational.sql;

import com.caldazo.jdbc.sql.FormatException;
import com.caldazo.persist.util.Content;

/**
 * FormatDeleteSQL.java
 * Access to relation databases
 */
public class FormatDeleteSQL extends FormatSQLBase
{
	/**
	 * Get a SQL DELETE statement for the specified data.
	 * @param data the data to delete.
	 * @return a SQL DELETE statement for the specified data.
	 * @exception FormatException if the data is null.
	 */
	public String format(Content data) throws FormatException
	{
		if(data == null)
        {
			category.error(130);
			throw new FormatException("The data for the delete is null.");
        }

		// Clears the shared buffer so a reused formatter does not prepend the previous statement.
		super.reset();
        buffer.append("DELETE FROM ");
        buffer.append(relation.getFullName());


        // Suppression par PKUID
        buffer.append(" WHERE ");
		// Rows are deleted by PKUID alone. PKUID must be a field of the relation, or
		// formatFieldValue throws.
		Object value = data.get("PKUID");
        buffer.append("PKUID");
        buffer.append("=");
        buffer.append(super.formatFieldValue("PKUID", value));

		return buffer.toString();
  	}
}
