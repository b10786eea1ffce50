/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.procedure;

import com.caldazo.jdbc.connection.GenericConnection;
import com.caldazo.jdbc.expression.Expression;
import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.expression.conditions.Condition;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.type.dictionary.TypeDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes prepared procedures of expressions: the expression's text, and its
 * parameters named after their fields.
 */
public class PreparedProcedureService implements PrecompiledProcedureFactory {

    protected GenericConnection connection;

    public void setGenericConnection(GenericConnection connection) {
        this.connection = connection;
    }

    public PrecompiledProcedure getQueryProcedure(Expression expression) throws ProcedureException {
        return connect(new PrecompiledProcedure(format(expression), parameters(expression), true));
    }

    public PrecompiledProcedure getUpdateProcedure(Expression expression) throws ProcedureException {
        return connect(new PrecompiledProcedure(format(expression), parameters(expression), false));
    }

    protected PrecompiledProcedure connect(PrecompiledProcedure procedure) {
        procedure.setGenericConnection(connection);
        return procedure;
    }

    protected static String format(Expression expression) throws ProcedureException {
        try {
            return expression.format();
        } catch (ExpressionException e) {
            throw new ProcedureException(e);
        }
    }

    protected static Parameter[] parameters(Expression expression) throws ProcedureException {
        final List<Parameter> parameters = new ArrayList<>();
        try {
            expression.accept(new ConditionVisitor() {
                public void visit(Condition condition) {
                }

                public void visit(FieldDescriptor field) {
                    parameters.add(new Parameter(field.getFieldName(), field.getFieldType()));
                }

                public void visit(FieldDescriptor field, TypeDescriptor type) {
                    parameters.add(new Parameter(field.getFieldName(), type));
                }
            });
        } catch (ExpressionException e) {
            throw new ProcedureException(e);
        }
        return parameters.toArray(new Parameter[0]);
    }
}
