package com.caldazo.persist.filter;

import com.caldazo.jdbc.expression.ExpressionAttribute;
import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.type.dictionary.TypeDescriptor;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

/**
 * Represents a field reference inside a filter expression
 *
 */
public class FilterElement implements ExpressionAttribute {

    /**
     * field and type are null after the empty constructor. A subclass using it must set both
     * before format() or getValue() is called.
     */
    protected FieldDescriptor field = null;
    protected TypeDescriptor type   = null;
    protected CTLogger category     = null;

    // ======================================================
    //    CONSTRUCTORS
    // ======================================================
    /**
     * Empty constructor
     */
    protected FilterElement()
    {
        category = LoggingManager.getLogger(this.getClass());
    }

    /**
     * Constructor
     * @param   field       The field descriptor of this element
     * @exception FilterException If the field is null
     */
    public FilterElement(FieldDescriptor field)
                  throws FilterException
    {
        this();
        if (field == null) {
            category.error(56);
            throw new FilterException("The field is null.");
        }
        this.field = field;
        // The SQL type is taken from the field once here and used by getValue() to format every
        // constant.
        type = field.getFieldType();
    }


    // ======================================================
    //    EXPRESSION ATTRIBUTE INTERFACE
    // ======================================================
    /**
     * Formats this expression
     * @return    The formatted facpression
     * @exception  ExpressionException If there is some problem formatting the expression
     */
    public String format() throws ExpressionException{
        return field.getFullFieldName();
    }

    // ======================================================
    //    PUBLIC METHODS
    // ======================================================
    /**
     * Gets the descriptor assoiated to this element
     * @return   The field descriptor
     */
    public FieldDescriptor getFieldDescriptor() {
        return field;
    }

    /**
     * Returns the value for this element. If the value is a token "?" then
     *   a dependet parameter should be used.
     * @param    value The value of the element
     * @return    The value formatted
     * @exception  ExpressionException If there is some problem formatting the expression
     */
    public String getValue(Object value)
                throws ExpressionException
    {
        // "?" is returned unformatted so it stays a JDBC placeholder. Every other value, null
        // included, is passed to the type formatter.
        if ("?".equals(value))
            return (String)value;
        return type.formatForSQLStatement(value);
    }
}
