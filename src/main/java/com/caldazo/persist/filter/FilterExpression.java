package com.caldazo.persist.filter;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.jdbc.procedure.ParameterFinder;

/**
 * A class that implements this interface is a representation of a query statement
 * for a persistent data source expressed in a language different to SQL. The
 * expression should only provide the
 * <WHERE> or <ORDER BY> sentence of SQL language.
 * <p>An expression contains the script to execute and the parameter finder. This
 * object is responsible to find each value defined into the script.
 * <p>There are three kind of parameters that the parameter find should calculate:
 *     <li> <B>Input parameters</B> that can provide from {@link FilterExpression}
 * or the application.
 *     <li> <B>Output parameters</B> that resolve any problem with the expression
 * and that needs to be externally resolved.
 *     <li> <B>Internal parameters</B> that are used to implement any kind of
 * specific functionality of the {@link FilterExpression}.
 * @see ParameterFinder
 *
 */
public interface FilterExpression extends Expression {

    /**
     * Gets the parameter finder that will be used to find the parameters for
     * this expression
     * @return finder    The parameter finder
     */
    public ParameterFinder getParameterFinder();

    /**
     * Sets a new parameter finder for this expression
     * @param   finder      The new parameter finder
     * @exception           FilterException If there is some problem
     */
    public void setParameterFinder(ParameterFinder finder)
                throws FilterException;

}
