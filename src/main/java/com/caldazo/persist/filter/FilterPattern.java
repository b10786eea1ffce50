package com.caldazo.persist.filter;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;
import com.caldazo.jdbc.type.dictionary.VarcharType;
import com.caldazo.lang.CTStringBuffer;

/**
 * Class that represents a LIKE conditional expression
 *
 */
public class FilterPattern extends FilterBoolean {


    // ======================================================
    //  PATTERN CONSTRUCTORS
    // ======================================================
    /**
     * Constructor
     * @param   element The field expression
     * @param   operator The operator (LIKE or NOT LIKE)
     * @param   pattern The pattern
     * @exception FilterException If there is some problem
     */
    public FilterPattern(FilterElement element,
                         String     operator,
                         Object     pattern)
                   throws FilterException
    {
        // The pattern is kept as the base constant, so getValue() formats it through the field's
        // type unless it is "?".
        super(element, operator, pattern);
    }


    // ======================================================
    //  PATTERN INTERFACE METHODS
    // ======================================================
    /**
     * {@inheritDoc}
     * @see com.caldazo.jdbc.expression.Expression#format()
     */
    public String  format() throws ExpressionException {
        CTStringBuffer buffer = new CTStringBuffer();
        buffer.append(super.element.format());
        buffer.append(super.condition);
        buffer.append(super.element.getValue(super.constant));
        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     * @see com.caldazo.jdbc.expression.conditions.Condition#accept(com.caldazo.jdbc.expression.conditions.ConditionVisitor)
     */
    public void accept(ConditionVisitor visitor) throws ExpressionException {
        // The placeholder is reported with the varchar type, not the field's type, so the pattern
        // parameter is bound as a string whatever the column type is.
        if ("?".equals(super.constant)) {
            visitor.visit(super.element.getFieldDescriptor(),
                          VarcharType.getVarcharType());
        }
    }
}
