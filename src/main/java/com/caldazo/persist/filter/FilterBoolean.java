package com.caldazo.persist.filter;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.expression.conditions.Condition;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;
import com.caldazo.lang.CTStringBuffer;

/**
 * This condition represents two expressions joined by a boolean operator
 *
 */
public class FilterBoolean extends Condition {

    protected FilterElement element = null;
    protected Object constant       = null;

    // ======================================================
    //   CONSTRUCTORS
    // ======================================================
    /**
     * Constructor
     * @param   element     The field expression
     * @param   boollean    The boolean operator
     * @param   constant    The constant value
     * @exception FilterException If there is some problem
     */
    public FilterBoolean(FilterElement element, String boollean, Object constant)
                     throws FilterException
    {
        // The operator text, for example " = ", is stored by Condition as condition and used
        // exactly as given by format().
        super(boollean);
        // A null element makes this constructor throw, so format() and accept() can use element
        // without checking it.
        setFilterElement(element);
        this.constant = constant;
    }

    /**
     * Constructor
     * @param   element     The field expression
     * @param   boollean    The boolean operator
     * @exception FilterException If there is some problem
     */
    public FilterBoolean(FilterElement element, String boollean)
                     throws FilterException
    {
        super(boollean);
        setFilterElement(element);
    }


    // ======================================================
    //   CONDITION INTERFACE METHODS
    // ======================================================
    /**
     * Formats the expression for this condition. The format is in the form:
     *   <FieldReference><BooleanOperator><Value>
     * @return    The expression representation
     * @exception ExpressionException There is some problem
     */
    public String format() throws ExpressionException {
        // Field name, operator and value are joined with no added spaces, so the operator carries
        // its own spaces. For example, "?" with " = " gives "<field> = ?".
        CTStringBuffer buffer = new CTStringBuffer();
        buffer.append(element.format());
        buffer.append(condition);
        buffer.append(element.getValue(constant));
        return buffer.toString();
    }

    /**
     * Accepts the specified visitor. Allows to process this condition.
     * @param   visitor     The condition visitor
     * @exception ExpressionException If there is some problem
     */
    public void accept(ConditionVisitor visitor)
                throws ExpressionException
    {
        // The field is reported only when the constant is exactly the String "?". That matches the
        // single placeholder format() emits, so there is one visit per placeholder.
        if ("?".equals(constant))
            visitor.visit(element.getFieldDescriptor());
    }

    // ======================================================
    //   PROTECTED METHODS
    // ======================================================
    /**
     * Sets a new element for this expression
     * @param   element The new field for this expression
     * @exception FilterException If the element is null
     */
    protected void setFilterElement(FilterElement element) throws FilterException {
        // The check runs before the field is set, so a failed constructor never leaves a condition
        // with no element.
        if (element == null)
            throw new FilterException("The filter element is null");
        this.element = element;
    }

}
