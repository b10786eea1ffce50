/*
 * Small replacement for the maker's com.caldazo.oracle library, written from
 * this code's calls.
 */
package com.caldazo.oracle.sql;

import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptors;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.relation.traversal.RelationVisitor;

/**
 * Writes the CREATE TABLE statement of the relation it visits.
 */
public class FormatTableCreateSQL implements RelationVisitor {

    private final StringBuilder sql = new StringBuilder();

    public void visit(Relation relation) {
        sql.setLength(0);
        sql.append("CREATE TABLE ").append(relation.getFullName()).append(" (");
        FieldDescriptors fields = relation.getFieldDescriptors();
        for (int i = 0; i < fields.size(); i++) {
            FieldDescriptor field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(field.getFieldName()).append(' ').append(field.getFieldType().getTypeName());
            if (field.getSize() > 0) {
                sql.append('(').append(field.getSize()).append(')');
            }
            if (field.isMandatory()) {
                sql.append(" NOT NULL");
            }
        }
        sql.append(')');
    }

    public String format() {
        return sql.toString();
    }
}
