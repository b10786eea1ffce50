package com.caldazo.persist.filter;

import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.expression.conditions.Condition;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;
import com.caldazo.jdbc.expression.conditions.Conditions;
import com.caldazo.jdbc.procedure.ParameterFinder;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Abstract expression Class that contains the interface of the expression
 * and common Filter methods
 *
 */
public abstract class Filter implements FilterExpression {

    protected Conditions conditions    = null;
    protected String     name          = null;
    protected String     formatted     = null;
    protected ParameterFinder finder   = null;
    protected CTLogger category        = null;


    // ======================================================
    //       CONSTRUCTORS
    // ======================================================
    /**
     * Constructor
     */
    public Filter()
    {
        // The logger is looked up with getClass(), so messages carry the concrete filter subclass
        // name, not Filter.
        category = LoggingManager.getLogger(getClass());
        // Conditions is created here, so add() and accept() work on a new filter without any
        // further setup.
        conditions = new Conditions();
    }


    // ======================================================
    //      EXPRESSION INTERFACE METHODS
    // ======================================================
    /**
     * Returns TRUE if the expression represents a SQL SELECT command
     * @return boolean
     */
    public boolean isSelect() {
        // Filters only supply the WHERE or ORDER BY part of a statement, so they never count as a
        // SELECT.
        return false;
    }

    /**
     * Formats the expression
     * @return    The formatted expression
     * @exception ExpressionException if there is some problem when formatting
     */
    public abstract String format() throws ExpressionException;

    /**
     * Marks this expression for reformatting
     */
    public void setToReformat() {}

    /**
     * Allows to get the name of this expression
     * @return  The name of the expression
     */
    public String getExpressionName() {
        return name;
    }

    // ======================================================
    //      PUBLIC METHODS
    // ======================================================
    /**
     * Sets the name of this filter
     * @param   name The name of the filter
     * @exception ExpressionException The name is null
     */
    public void setExpressionName(String name) throws ExpressionException {
        // The null name is logged and rejected, and the current name is left unchanged.
        if (name == null) {
            category.error(53);
            throw new ExpressionException("The name of the filter is null.");
        }
        this.name = name;
    }

    /**
     * Adds a new condition to the filter
     * @param   condition The condition to add
     * @exception FilterException If there is some problem
     */
    public void add(Condition condition) throws FilterException {
        // An ExpressionException from the list is logged and rethrown as a FilterException, the
        // only checked type builders handle. Only its message is kept.
        try {
            conditions.add(condition);
        }
        catch (ExpressionException exception) {
            category.error(54, exception);
            throw new FilterException(exception);
        }
    }

    /**
     * Accept a visitor. Allows to know the parameters of this expression
     * @throws ExpressionException If there is some error
     */
    public void accept(ConditionVisitor visitor) throws ExpressionException {
        // Every stored condition is visited, so the visitor can collect the "?" placeholders in
        // this filter.
        conditions.accept(visitor);
    }

    /**
     * Allows to extract the parameter finder associated to this filter
     */
    public ParameterFinder getParameterFinder() {
        return finder;
    }

    /**
     * Sets a new parameter finder for this filter
     * @param   finder The parameter finder. Can't be null
     * @exception FilterException If the finder is null
     */
    public void setParameterFinder(ParameterFinder finder) throws FilterException {
        // A null finder is refused, so getParameterFinder() returns null only if no finder was
        // ever set.
        if (finder == null) {
            category.error(55);
            throw new FilterException("The parameter finder is null.");
        }
        this.finder = finder;
    }

    /**
     * Allows to execute the specified statement for this expression.
     * Not supported by filters.
     * @param   statement The prepared statement
     * @return    The object returned after the execution
     * @exception ExpressionException Always, the method is not supported
     * @exception SQLException If there is some problem in the statement
     */
    public Object execute(PreparedStatement statement) throws SQLException, ExpressionException {
        // Filters are fragments, not runnable statements, so every call throws whatever statement
        // is given.
        throw new ExpressionException("Method not supported");
    }
}
