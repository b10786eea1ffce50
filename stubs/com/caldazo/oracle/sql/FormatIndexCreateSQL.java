/*
 * Small replacement for the maker's com.caldazo.oracle library, written from
 * this code's calls.
 */
package com.caldazo.oracle.sql;

import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.relation.traversal.RelationVisitor;

/**
 * Writes the CREATE INDEX statements of the relation it visits, each ended
 * by a semicolon.
 */
public class FormatIndexCreateSQL implements RelationVisitor {

    private final StringBuilder sql = new StringBuilder();

    public void visit(Relation relation) {
        sql.setLength(0);
        for (String[] index : relation.getIndexes()) {
            sql.append("CREATE INDEX ").append(index[0]).append(" ON ").append(relation.getFullName())
               .append(" (").append(index[1]).append(");");
        }
    }

    public String format() {
        return sql.toString();
    }
}
