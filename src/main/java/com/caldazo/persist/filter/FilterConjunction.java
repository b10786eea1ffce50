package com.caldazo.persist.filter;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.expression.conditions.Condition;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;

/**
 * Class that represents a conjunction between two expressions of filters
 *
 */
public class FilterConjunction extends Condition {

    // ======================================================
    //   CONDITION CONSTRUCTORS
    // ======================================================
    /**
     * Constructor
     * @param   conjunction The conjunction operator (AND or OR)
     */
    public FilterConjunction(String conjunction)
    {
        // The operator, such as " AND ", is kept with its spaces and returned unchanged by
        // format().
        super(conjunction);
    }

    // ======================================================
    //   CONDITION INTERFACE
    // ======================================================
    /**
     * Formats the condition
     * @return The condition formatted
     * @exception ExpressionException If there is some problem
     */
    public String format() throws ExpressionException{
        // A conjunction adds no field or value, only the operator text between its neighbours.
        return condition;
    }

    /**
     * Accepts a visitor. This is an empty method in this class. It doesn't have
     *    an expression, so it cannot be visited
     * @param   visitor The visitor to accept.
     * @exception ExpressionException If there is some problem
     */
    public void accept(ConditionVisitor visitor)
                              throws ExpressionException
    {}
}
