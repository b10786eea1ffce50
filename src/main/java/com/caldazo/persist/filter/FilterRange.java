package com.caldazo.persist.filter;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.lang.CTStringBuffer;

/**
 * Class to represent the range of a BETWEEN operator. The range
 *   elements are fields or dependent expressions.
 *
 */
public class FilterRange extends FilterBoolean {

    /**
     * The low bound is stored in the base constant and the high bound here.
     */
    protected Object value2 = null;

    // ======================================================
    //  CONDITION CONSTRUCTORS
    // ======================================================
    /**
     * Cosntructor
     *  @param   element The field expression
     *  @param   range      The range conditional expmression
     *  @param   value1The first field expression of the range
     *  @param   value2The second field expression of the range
     *  @exception FilterException If there is some problem
     */
    public FilterRange(FilterElement element,
                       String range,
                       Object value1,
                       Object value2)
                throws FilterException
    {
        super(element, range, value1);
        this.value2 = value2;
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
        CTStringBuffer buffer = new CTStringBuffer();
        buffer.append(super.element.format());
        buffer.append(super.condition);
        buffer.append(super.element.getValue(super.constant));
        // The AND that separates the bounds is written here, for example "<field> BETWEEN ? AND
        // ?", or "<field> NOT BETWEEN 1 AND 5" for values formatted as 1 and 5.
        buffer.append(" AND ");
        buffer.append(super.element.getValue(value2));
        return buffer.toString();
    }

    /**
     * Accepts a visitor. This method is used to override the accept()
     *  method, because there are two dependent parameters.
     * @param    visitor The visitor to accept
     * @exception  ExpressionException If there is some problem calling the visitor
     */
    public void accept(ConditionVisitor visitor)
                throws ExpressionException
    {
        // Each bound is checked on its own, low first, so visits follow the order of the
        // placeholders in format(). For example, a range with only the high bound as "?" gives one
        // visit.
        FieldDescriptor desc = super.element.getFieldDescriptor();
        if ("?".equals(super.constant))
            visitor.visit(desc);
        if ("?".equals(value2))
            visitor.visit(desc);
    }
}
