package com.caldazo.persist.filter;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.expression.conditions.Condition;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;
import com.caldazo.lang.CTStringBuffer;

import java.util.List;

/**
 * Class that represents a IN filter with a set of constant value
 *
 */
public class FilterSet extends Condition {
    /**
     * This class extends Condition, not FilterBoolean, so it keeps its own element and its own
     * null check.
     */
    protected FilterElement element = null;
    protected List     list = null;
  
    // ======================================================
    //  SIMPLE SET CONSTRUCTORS
    // ======================================================
    /**
     * Constructor
     * @param   element The field expression
     * @param   in       The IN or NOT IN operator
     * @param   list    The list of values
     * @exception FilterException If there is some problem
     */
    public FilterSet(FilterElement element, String in, List list)
                   throws FilterException
    {
        super(in);
        setFilterElement(element);
        // The list is kept as given, not copied, so later changes to it show up in format().
        setList(list);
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
        buffer.append(element.format());
        buffer.append(condition);
        buffer.append("(");
        // flag writes a comma before every value except the first, for example values formatted as
        // 1, 2, 3 give "<field> IN (1,2,3)".
        boolean flag = false;
        Object value = null;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (flag)
                buffer.append(",");
            value = list.get(i);
            // Each entry is formatted with the field's type, and a "?" entry is passed through as
            // a placeholder.
            buffer.append(element.getValue(value));
            flag = true;
        }
        buffer.append(")");
        return buffer.toString();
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


    // ======================================================
    //   PROTECTED METHODS
    // ======================================================
    /**
     * Sets a new FilterElement for this sentence
     * @param   element The new FilterElement
     * @exception FilterException If the element is null
     */
    protected void setFilterElement(FilterElement element) throws FilterException {
        if (element == null)
            throw new FilterException("The filter element is null");
        this.element = element;
    }

    /**
     * Sets a new list for this conditional expression
     * @param   list This value list can not be null
     * @exception FilterException If id there is some problem
     */
    protected void setList(List list) throws FilterException {
        if (list == null)
            throw new FilterException("The list of values is null");
        // An empty list is refused because "IN ()" is not valid SQL.
        if (list.size() == 0)
            throw new FilterException("The list of values is empty");
        this.list = list;
    }
}
