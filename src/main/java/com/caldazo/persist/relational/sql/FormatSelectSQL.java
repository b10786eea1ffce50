package com.caldazo.persist.relational.sql;

import com.caldazo.jdbc.sql.FormatException;

/**
 * FormatSelectSQL.java
 * Access to relation databases
 */
public class FormatSelectSQL extends FormatSQLBase
{
	/**
	 * Get a SQL select statement for the relation.
	 * @return a SQL select statement for the relation.
	 * @exception FormatException if an error occurs
	 */
	public String format() throws FormatException
    {
		// Selects every column and all rows. There is no WHERE clause.
		super.reset();
		buffer.append("SELECT * FROM ");
		buffer.append(relation.getFullName());

		return buffer.toString();
    }
}
