package com.caldazo.persist.filter;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;
import com.caldazo.lang.CTStringBuffer;

/**
 * Class that represents a NULL operator filter expression
 *
 */
public class FilterNull extends FilterBoolean {

    // ======================================================
    //   CONSTRUCTORS
    // ======================================================
    /**
     * Constructor
     * @param   element     The field expression
     * @param   isnull      The boolean operator (NULL, NOT NULL)
     * @exception FilterException If there is some problem
     */
    public FilterNull(FilterElement element, String isnull)
                     throws FilterException
    {
        // The two-argument form leaves constant null, because the operator stands alone.
        super(element, isnull);
    }


    // ======================================================
    //   CONDITION INTERFACE METHODS
    // ======================================================
    /**
     * Formats the expression for this condition. The format is:
     *   <FieldReference><NullOperator>
     * @return    The expression representation
     * @exception ExpressionException There is some problem
     */
    public String format() throws ExpressionException {
        // The output is field plus operator with no value, for example "<field> IS NOT NULL".
        CTStringBuffer buffer = new CTStringBuffer();
        buffer.append(super.element.format());
        // The operator string supplies its own leading space, for example " IS NULL".
        buffer.append(super.condition);
        return buffer.toString();
    }

    /**
     * Accepts the specified visitor. Allows to process this condition. This is an
     *    empty method in this class. There is any parameter to visit
     * @param   visitor     The condition visitor
     * @exception ExpressionException If there is some problem
     */
    public void accept(ConditionVisitor visitor)
                throws ExpressionException
    {}
}
