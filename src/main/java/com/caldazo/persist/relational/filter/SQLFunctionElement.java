package com.caldazo.persist.relational.filter;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.lang.CTStringBuffer;
import com.caldazo.persist.filter.FilterElement;
import com.caldazo.persist.filter.FilterException;
import com.caldazo.persist.filter.FunctionBoolean;
import com.caldazo.persist.filter.FunctionElement;

/**
 * This class implements a function on a filter element with sub-query.
 */
public class SQLFunctionElement extends FunctionElement
{
	private static final String SELECT	= "SELECT ";
	private static final String FROM	= " FROM ";

	protected String relation=null;	
	
	/**
	 * Constructor.
	 *  @param expression -- The function expression.
	 *  @param condition -- The filter condition (MIN,MAX,AVG).
	 *  @param element -- The filter element.
	 *  @param relation -- The relation name.
	 * @exception FilterException - Thrown when the relation name is null.
	 */
	public SQLFunctionElement(FunctionBoolean expression,String condition,FilterElement element,String relation) throws FilterException
	{
		super(expression,condition,element);
		// The relation name is copied into the FROM clause as given, so it must be the full name
		// the database accepts.
		if(relation==null)
		{
			throw new FilterException("The relation name is null");
		}
		this.relation=relation;
	}
	
	/**
	 * Format the filter statement.
	 * @return String -- The format of the filter.
	 * @exception ExpressionException - Any error on the format.
	 */
	public String format() throws ExpressionException
	{
		// With expression text E, condition "MAX", element "AMOUNT" and relation "S.T", this
		// produces "E(SELECT MAX(AMOUNT) FROM S.T)". No quoting is added.
		CTStringBuffer buffer=new CTStringBuffer();
		
		buffer.append(expression.format());
		buffer.append("(");
		buffer.append(SELECT);
		buffer.append(super.condition);
		buffer.append("(");
		buffer.append(element.format());
		buffer.append(")");
		buffer.append(FROM);
		buffer.append(relation);
		buffer.append(")");
		return buffer.toString();
	}
}
