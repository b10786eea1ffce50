/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.expression.sql;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.jdbc.expression.ExpressionException;
import com.caldazo.jdbc.expression.conditions.ConditionVisitor;
import com.caldazo.jdbc.procedure.ParameterHolders;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.relation.dictionary.Relation;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Builds the SQL statements of a relation, one call a clause, ending with
 * {@link #end()}. A value "?" is a parameter of the column it is compared
 * with or assigned to. {@link #sub()} opens a fragment, such as a list of
 * assignments or conditions, that {@link #end()} closes and gives back.
 */
public class ExpressionSQLBuilder {

    private Relation relation;
    private Fragment current = new Fragment();
    private final Deque<Fragment> outer = new ArrayDeque<>();
    private List names;
    private FieldDescriptor column;
    private boolean assigned;

    public void setRelation(Relation relation) {
        this.relation = relation;
        this.current = new Fragment();
        this.outer.clear();
        this.assigned = false;
    }

    public ExpressionSQLBuilder insert(List names) {
        this.names = names;
        current.parts.add("INSERT INTO " + relation.getFullName() + " (" + String.join(",", names) + ")");
        return this;
    }

    public ExpressionSQLBuilder values(ParameterHolders holders) throws ExpressionException {
        current.parts.add(" VALUES (");
        for (int i = 0; i < holders.size(); i++) {
            if (i > 0) {
                current.parts.add(",");
            }
            current.parts.add(field((String) names.get(i)));
        }
        current.parts.add(")");
        return this;
    }

    public ExpressionSQLBuilder update() {
        current.parts.add("UPDATE " + relation.getFullName());
        return this;
    }

    public ExpressionSQLBuilder set(Expression assignments) {
        current.parts.add(" SET ");
        current.parts.add(assignments);
        return this;
    }

    public ExpressionSQLBuilder delete() {
        current.parts.add("DELETE FROM " + relation.getFullName());
        return this;
    }

    public ExpressionSQLBuilder select() {
        current.parts.add("SELECT " + String.join(",", relation.getPositionIndex()) + " FROM " + relation.getFullName());
        return this;
    }

    public ExpressionSQLBuilder where() {
        current.parts.add(" WHERE ");
        return this;
    }

    public ExpressionSQLBuilder where(Expression condition) {
        current.parts.add(" WHERE ");
        current.parts.add(condition);
        return this;
    }

    public ExpressionSQLBuilder sub() {
        outer.push(current);
        current = new Fragment();
        assigned = false;
        return this;
    }

    public ExpressionSQLBuilder column(String name) throws ExpressionException {
        if (assigned) {
            current.parts.add(", ");
        }
        column = field(name);
        current.parts.add(column.getFieldName());
        return this;
    }

    public ExpressionSQLBuilder assign(String value) {
        equal(value);
        assigned = true;
        return this;
    }

    public ExpressionSQLBuilder equal(String value) {
        current.parts.add(" = ");
        current.parts.add("?".equals(value) ? column : column.getFieldType().formatForSQLStatement(value));
        return this;
    }

    public ExpressionSQLBuilder and() {
        current.parts.add(" AND ");
        return this;
    }

    /**
     * @return the statement, or the fragment that {@link #sub()} opened
     */
    public Expression end() {
        Expression built = current;
        current = outer.isEmpty() ? new Fragment() : outer.pop();
        assigned = false;
        return built;
    }

    private FieldDescriptor field(String name) throws ExpressionException {
        FieldDescriptor field = relation.lookup(name);
        if (field == null) {
            throw new ExpressionException("No field " + name + " in relation " + relation.getRelationName());
        }
        return field;
    }

    /**
     * A built expression: text, parameters (their fields) and inner
     * expressions, in order.
     */
    private static final class Fragment implements Expression {

        final List<Object> parts = new ArrayList<>();

        public String format() throws ExpressionException {
            StringBuilder text = new StringBuilder();
            for (Object part : parts) {
                if (part instanceof FieldDescriptor) {
                    text.append('?');
                } else if (part instanceof Expression) {
                    text.append(((Expression) part).format());
                } else {
                    text.append(part);
                }
            }
            return text.toString();
        }

        public void accept(ConditionVisitor visitor) throws ExpressionException {
            for (Object part : parts) {
                if (part instanceof FieldDescriptor) {
                    visitor.visit((FieldDescriptor) part);
                } else if (part instanceof Expression) {
                    ((Expression) part).accept(visitor);
                }
            }
        }
    }
}
