package com.caldazo.persist.filter;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.expression.conditions.Condition;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;

/**
 * Abstract class that represents a function expression with a filter element
 *   This expression  is formed by a field and a boolean expression.
 *        Only appears in a SELECT statement
 *
 */
public abstract class FunctionElement extends Condition {

    protected FunctionBoolean expression = null;
    protected FilterElement   element = null;

    // ======================================================
    //   CONDITION CONSTRUCTORS
    // ======================================================
    /**
     * Constructor
     * @param   expression The function boolean expression
     * @param   function The name of the function
     * @param   element     The filter element
     * @exception FilterException If the FunctionBoolean is null or
     *                            filter element is null
     */
    public FunctionElement(FunctionBoolean expression,
                           String function,
                           FilterElement element)
                    throws FilterException
    {
        // The function name is stored as the condition text, and then both parts are validated. A
        // null in either throws FilterException, so subclasses can rely on both being set.
        super(function);
        setFunctionBoolean(expression);
        setFilterElement(element);
    }


    // ======================================================
    //   BEAN CONDITION INTERFACE
    // ======================================================
    /**
     * Formats this expression
     * @return The expression formatted
     * @exception ExpressionException If there is some problem
     */
    public abstract String format() throws ExpressionException;

    /**
     * Accepts a visitor. This is an empty method in this class. It doesn't have
     *    an expression, so it cannot be visited
     * @param   visitor The visitor to accept.
     * @exception ExpressionException If there is some problem
     */
    public void accept(ConditionVisitor visitor)
                throws ExpressionException
    {}

    // ======================================================
    //   PROTECTED METHODS
    // ======================================================
    /**
     * Sets a new FilterElement for this sentence
     * @param   element The new FilterElement
     * @exception FilterException If the element is null
     */
    protected void setFilterElement(FilterElement element) throws FilterException {
        // Unlike FunctionBoolean, which is built on pending, this element is passed in separately,
        // so it may name a different field.
        if (element == null)
            throw new FilterException("The filter element is null");
        this.element = element;
    }

    /**
     * Sets a new element for this filter value
     * @param   expression The new filter value for this filter
     * @exception FilterException If the filter value is null
     */
    protected void setFunctionBoolean(FunctionBoolean expression)
              throws FilterException
    {
        // Rejecting null here lets the subclasses' format() use expression without checking it.
        if (expression == null)
            throw new FilterException("The function boolean is null");
        this.expression = expression;
    }

}
