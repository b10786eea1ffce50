package com.caldazo.persist.relational;

import com.caldazo.jdbc.procedure.Parameter;
import com.caldazo.jdbc.procedure.ParameterFinder;
import com.caldazo.jdbc.procedure.ProcedureException;

/**
 * This class returns a finder that does nothing.
 */
public class NullContentFinder implements ParameterFinder 
{
	/**
	 * The class holds no state, so this one shared instance can serve every filter.
	 */
	public static final NullContentFinder finder=new NullContentFinder();
	
	/**
     * This method is not supported
     * @param parameter -- The parameter.
     * @return Object -- This method is not supported
     * @exception ProcedureException - This method is not supported
     */
	public Object getParameterValue(Parameter parameter) throws ProcedureException
	{
		// Any attempt to resolve a parameter value through this finder fails.
		throw new ProcedureException("This method is not supported");
	}
}
