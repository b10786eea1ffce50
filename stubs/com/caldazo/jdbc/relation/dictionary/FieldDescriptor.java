/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.relation.dictionary;

import com.caldazo.jdbc.relation.traversal.FieldHelper;
import com.caldazo.jdbc.type.dictionary.TypeDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A field of a relation: its column name in upper case, its type, its size
 * in the DDL (0 for the type's own) and whether it is mandatory.
 */
public class FieldDescriptor implements FieldHelper {

    private final String name;
    private final TypeDescriptor type;
    private final int size;
    private final boolean mandatory;
    private Relation relation;

    public FieldDescriptor(String name, TypeDescriptor type, int size, boolean mandatory) {
        this.name = name.toUpperCase();
        this.type = type;
        this.size = size;
        this.mandatory = mandatory;
    }

    public String getFieldName() {
        return name;
    }

    /**
     * @return the name qualified by the relation's
     */
    public String getFullFieldName() {
        return relation == null ? name : relation.getFullName() + "." + name;
    }

    public TypeDescriptor getFieldType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * @return this field's value in the current row, as its type reads it
     */
    public Object getTypedResult(ResultSet results) throws SQLException {
        return type.getTypedResult(results, name);
    }

    void setRelation(Relation relation) {
        this.relation = relation;
    }

    public String toString() {
        return name + " " + type.getTypeName();
    }
}
