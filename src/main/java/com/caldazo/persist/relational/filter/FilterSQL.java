package com.caldazo.persist.relational.filter;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.sql.FormatConditionsSQL;
import com.caldazo.jdbc.sql.FormatException;
import com.caldazo.lang.CTStringBuffer;
import com.caldazo.persist.filter.Filter;
import com.caldazo.persist.relational.NullContentFinder;

/**
 * This class implements the filter based on the SQL language.
 */
public class FilterSQL extends Filter
{	
	/**
	 * Constructor
	 */
	public FilterSQL()
	{
		super();
		// By default no parameter value can be resolved until another finder is assigned.
		finder=NullContentFinder.finder;
	}	
	
	/**
     * Format the filter statement.
     * @return String -- The format of the filter.
	 * @exception ExpressionException - Any error when formatting the filter.
     */
	public String format() throws ExpressionException
	{
		// The first result is cached. Conditions changed after a format call are not reflected
		// while formatted is non-null.
		if(formatted!=null)
		{
			return formatted;
		}
		
		CTStringBuffer buffer=new CTStringBuffer();
		try
		{
			FormatConditionsSQL format=new FormatConditionsSQL();
			conditions.accept(format);
			buffer.append(format.format());
		}
		catch(FormatException e)
		{
			// formatted stays null on failure, so a later call formats again.
			category.error(162,e);
			throw new ExpressionException(e);
		}
		formatted=buffer.toString();
		return formatted;
	}
}
