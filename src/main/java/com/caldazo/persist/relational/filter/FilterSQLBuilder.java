package com.caldazo.persist.relational.filter;

import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.filter.FilterBuilder;
import com.caldazo.persist.filter.FilterElement;
import com.caldazo.persist.filter.FilterException;

/**
 * This class implements a filter for SQL.
 */
public class FilterSQLBuilder extends FilterBuilder
{
	/**
	 * Never null after construction, since the constructor and setRelation both reject null.
	 */
	protected Relation		relation=null;
	protected CTLogger		category=null;
	
	/**
	 * Constructor
	 * @param relation -- Relation class.
	 * @exception PersistenceException - Thrown when the relation is null.
	 */
	public FilterSQLBuilder(Relation relation) throws PersistenceException
	{
		// The logger must exist before setRelation, which logs a null relation.
		super();
		category=LoggingManager.getLogger(getClass());
		setRelation(relation);
	}

	/**
	 * Get the relation.
	 * @return Relation -- The Relation.
	 */
	public Relation getRelation()
	{
		return relation;
	}
	
	/**
	 * Set the relation.
	 * @param relation -- The relation.
	 * @exception PersistenceException - Thrown when the relation is null.
	 */
	public void setRelation(Relation relation) throws PersistenceException
	{
		if(relation==null)
		{
			category.error(160);
			throw new PersistenceException("The relation is null.");
		}
		this.relation=relation;
	}
	
	/**
	 * This statement starts a filter statement.
	 * @return FilterBuilder -- The filter builder for composing the
	 * expression of the filter.
	 * @exception FilterException - Thrown when begin is not await.
	 */
	public FilterBuilder filter() throws FilterException
	{
		// Starting a filter replaces the current one and drops any pending element, so an
		// unfinished expression is discarded.
		filter=new FilterSQL();
		pending=null;
		return this;
	}

	/**
	 * This statement composes the MIN() function.
	 * @param field -- The field name of the function.
	 * @return FilterBuilder -- The filter builder for composing common sql expressions.
	 * @exception FilterException - Thrown when the field name is not found.
 	 */
	public FilterBuilder minimum(String field) throws FilterException
	{
		// The field is resolved first, so an unknown name throws before anything is added to the
		// filter.
		FilterElement expression=getFilterElement(field);
		// Builds a sub-query over the whole relation. For example, MIN on AMOUNT of S.T yields
		// "(SELECT MIN(AMOUNT) FROM S.T)" after the function text.
		super.add(new SQLFunctionElement(function,"MIN",expression,relation.getFullName()));
		return this;
	}

	/**
	 * This statement composes the MAX() function.
	 * @param field -- The field name of the function.
	 * @return FilterBuilder -- The filter builder for composing common sql expressions.
	 * @exception FilterException - Thrown when the field name is not found.
 	 */
	public FilterBuilder maximum(String field) throws FilterException
	{
		FilterElement expression=getFilterElement(field);
		super.add(new SQLFunctionElement(function,"MAX",expression,relation.getFullName()));
		return this;
	}

	/**
	 * This statement composes the AVG() function.
	 * @param field -- The field name of the function.
	 * @return FilterBuilder -- The filter builder for composing common sql expressions.
	 * @exception FilterException - Thrown when the field name is not found.
 	 */
	public FilterBuilder average(String field) throws FilterException
	{
		FilterElement expression=getFilterElement(field);
		super.add(new SQLFunctionElement(function,"AVG",expression,relation.getFullName()));
		return this;
	}

	/**
	 * This method creates a filter element on a specific relation field.
	 * @param field -- The field name.
	 * @return FilterElement -- The filter element.
	 * @exception FilterException - Thrown when the field name is not found.	 
	 */
	protected FilterElement getFilterElement(String field) throws FilterException
	{
		try
		{
			// Any exception from the lookup, including runtime ones, becomes a FilterException
			// that carries the field name and the cause's message.
			return new FilterElement(relation.lookup(field));
		}
		catch(Exception e)
		{
			Object[] array=new Object[] { field,e.getMessage() };
			throw new FilterException(category.error(161,array));
		}
	}
}
