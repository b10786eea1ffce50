package com.caldazo.persist.filter;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;
import com.caldazo.lang.CTStringBuffer;

/**
 * Class that represents a boolean expresion with a function. This
 *   expresion is formed by a function and a boolean expression and
 *      can only appear in a SELECT statement
 */
public class FunctionBoolean extends FilterBoolean {

    // ======================================================
    //   CONDITION CONSTRUCTORS
    // ======================================================
    /**
     * Constructor
     * @param   element The field expression
     * @param   boollean The operator of the boolean condition
     * @exception FilterException If there is some problem
     */
    public FunctionBoolean(FilterElement element, String boollean)
                        throws FilterException
    {
        // There is no constant. The right-hand side is not held by this condition.
        super(element, boollean);
    }


    // ======================================================
    //   CONDITION INTERFACE
    // ======================================================
    /**
     * Formats this expression
     * @return The expression formatted
     * @exception ExpressionException If there is some problem
     */
    public String format() throws ExpressionException {
        // The output ends at the operator, for example "<field> > ", and has no operand, so
        // something else must follow it.
        CTStringBuffer buffer = new CTStringBuffer();
        buffer.append(super.element.format());
        buffer.append(super.condition);
        return buffer.toString();
    }

    /**
     * Accepts a visitor. This is a void method in this class. It is not
     *    possible to visit this expression
     * @param   visitor The visitor to accept
     * @exception ExpressionException If there is some problem
     */
    public void accept(ConditionVisitor visitor)
                throws ExpressionException
    {}
}
