package com.caldazo.persist.filter;

import com.caldazo.jdbc.expression.conditions.Condition;

import java.util.List;

/**
 * Abstract class that implements a filter builder.
 * To construct a filter, you should create a filter builder
 * and then use the filter-type specific builder.
 * <p>The builder creates filter elements (FilterElements) that represent a field in the filter.
 */
public abstract class FilterBuilder {

    /**
     * This is the field chosen by the last field() call. It is not cleared after use, so
     * field("a").greaterThan(1).and().lessThan(5) applies both bounds to "a".
     */
    protected FilterElement pending    = null;
    protected Filter filter            = null;
    /**
     * The no-argument operators store a FunctionBoolean here instead of adding it to the filter. A
     * later call replaces it.
     */
    protected FunctionBoolean function = null;


    // ======================================================
    //   BUILDER INTERFACE
    // ======================================================
    /**
     * Ends the expression. Returns the filter resulting of this builder
     * @return The filter
     */
    public FilterExpression end() {
        // This returns whatever filter holds, which is null if no filter was ever created.
        return filter;
    }

    /**
     * Sets a new field for this builder
     * @param   fieldName The name of the field
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder field(String fieldName) throws FilterException {
        // Every operator method uses pending, so field() must come first. Otherwise the condition
        // constructor gets a null element and throws FilterException.
        pending = getFilterElement(fieldName);
        return this;
    }

    /***
     * Creates the filter object
     * @exception FilterException
     *
     */
    public abstract FilterBuilder filter() throws FilterException;
    
    /**
     * Sets the equal operator with a constant value
     * @param   value The value
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder equal(Object value) throws FilterException {
        // All constant operators follow this pattern: one condition built on pending and added to
        // the filter right away.
        return add(new FilterBoolean(pending, " = ", value));
    }

    /**
     * Sets the equal operator for a following function
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder equal() throws FilterException {
        // Nothing is added to the filter here. The operator waits in function until something uses
        // it.
        function = new FunctionBoolean(pending, " = ");
        return this;
    }

    /**
     * Sets the not equal operator with a constant value
     * @param   value The value
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder notEqual(Object value) throws FilterException {
        return add(new FilterBoolean(pending, " <> ", value));
    }

    /**
     * Sets the not equal operator for a following function
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder notEqual() throws FilterException {
        function = new FunctionBoolean(pending, " <> ");
        return this;
    }

    /**
     * Sets the greater than operator with a constant value
     * @param   value The value
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder greaterThan(Object value) throws FilterException {
        return add(new FilterBoolean(pending, " > ", value));
    }

    /**
     * Sets the greater than operator for a following function
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder greaterThan() throws FilterException {
        function = new FunctionBoolean(pending, " > ");
        return this;
    }

    /**
     * Sets the greater than or equal operator with a constant value
     * @param   value The value
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder greaterThanEqual(Object value) throws FilterException {
        return add(new FilterBoolean(pending, " >= ", value));
    }

    /**
     * Sets the greater than or equal operator for a following function
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder greaterThanEqual() throws FilterException {
        function = new FunctionBoolean(pending, " >= ");
        return this;
    }

    /**
     * Sets the less than operator with a constant value
     * @param   value The value
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder lessThan(Object value) throws FilterException {
        return add(new FilterBoolean(pending, " < ", value));
    }

    /**
     * Sets the less than operator for a following function
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder lessThan() throws FilterException {
        function = new FunctionBoolean(pending, " < ");
        return this;
    }

    /**
     * Sets the less than or equal operator with a constant value
     * @param   value The value
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder lessThanEqual(Object value) throws FilterException {
        return add(new FilterBoolean(pending, " <= ", value));
    }

    /**
     * Sets the less than or equal operator for a following function
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder lessThanEqual() throws FilterException {
        function = new FunctionBoolean(pending, " <= ");
        return this;
    }

    /**
     * Sets the conditions of the BETWEEN operator. The low and high values are constant
     * @param   lowValue The low value
     * @param   highValue The high value
     * return The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder between(Object lowValue, Object highValue) throws FilterException {
        // The low value comes before the high one, and they are emitted in that order after
        // BETWEEN.
        return add(new FilterRange(pending, " BETWEEN ", lowValue, highValue));
    }

    /**
     * Sets the conditions of the NOT BETWEEN operator. The low and high values are constant
     * @param   lowValue The low value
     * @param   highValue The high value
     * return The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder notBetween(Object lowValue, Object highValue) throws FilterException {
        return add(new FilterRange(pending, " NOT BETWEEN ", lowValue, highValue));
    }

    /**
     * Sets the conditions of the IN operator. The value list are constants
     * @param   list The value list
     * return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder in(List list) throws FilterException {
        // A null or empty list is refused by FilterSet, so IN always has at least one value.
        return add(new FilterSet(pending, " IN ", list));
    }

    /**
     * Sets the conditions of the NOT IN operator. The value list are constants
     * @param   list The value list
     * return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder notIn(List list) throws FilterException {
        return add(new FilterSet(pending, " NOT IN ", list));
    }

    /**
     * Sets the conditions of the LIKE operator. The like value is constant
     * @param   value The like value
     * return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder like(Object value) throws FilterException {
        return add(new FilterPattern(pending, " LIKE ", value));
    }

    /**
     * Sets the conditions of the NOT LIKE operator. The like value is constant
     * @param   value The like value
     * return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder notLike(Object value) throws FilterException {
        return add(new FilterPattern(pending, " NOT LIKE ", value));
    }

    /**
     * Appends a boolean AND operator
     * @return The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder and() throws FilterException {
        // A conjunction is just another condition in the list. Nothing here checks where it goes,
        // so the caller must place and() or or() between two conditions.
        return add(new FilterConjunction(" AND "));
    }

    /**
     * Appends a boolean OR operator
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder or() throws FilterException {
        return add(new FilterConjunction(" OR "));
    }

    /**
     * Sets the conditions of the IS_NULL operator.
     * @return   The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder isNull() throws FilterException {
        // IS NULL and IS NOT NULL take no operand, so no value parameter is needed.
        return add(new FilterNull(pending, " IS NULL"));
    }

    /**
     * Sets the conditions of the NOT_NULL operator.
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    public FilterBuilder notNull() throws FilterException {
        return add(new FilterNull(pending, " IS NOT NULL"));
    }

    // ======================================================
    //   ABSTRACT METHODS
    // ======================================================
    /**
     * Sets the function MINIMUM with the specified field name.
     * @param   fieldName   The name of the field in the SELECT list
     * return    The builder
     * @exception FilterException If there is some problem
     */
    public abstract FilterBuilder minimum(String fieldName) throws FilterException;

    /**
     * Sets the function MAXIMUM with the specified field name.
     * @param   fieldName   The name of the field in the SELECT list
     * return    The builder
     * @exception FilterException If there is some problem
     */
    public abstract FilterBuilder maximum(String fieldName) throws FilterException;

    /**
     * Sets the function AVERAGE with the specified field name.
     * @param   fieldName   The name of the field in the SELECT list
     * return    The builder
     * @exception FilterException If there is some problem
     */
    public abstract FilterBuilder average(String fieldName) throws FilterException;

    // ======================================================
    //   PROTECTED METHODS
    // ======================================================
    /**
     * Adds the specified condition to the pending filter
     * @param   condition The condition to add
     * @return    The builder
     * @exception FilterException If there is some problem
     */
    protected FilterBuilder add(Condition condition) throws FilterException {
        // filter must already be set, because every operator passes through here.
        filter.add(condition);
        return this;
    }

    /**
     * Gets a filter element for the specified field name
     * @param   fieldName The name of the field
     * @exception FilterException If there is some problem
     */
    protected abstract FilterElement getFilterElement(String fieldName) throws FilterException;



}
