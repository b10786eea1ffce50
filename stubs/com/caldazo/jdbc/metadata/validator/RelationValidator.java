/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.metadata.validator;

import com.caldazo.jdbc.relation.dictionary.Relation;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Compares a relation with the table that the database reports: they match
 * when the table exists and has a column for each field.
 */
public class RelationValidator {

    private final Relation relation;
    private boolean matching;

    public RelationValidator(Relation relation) {
        this.relation = relation;
    }

    public void validate(DatabaseMetaData metaData) throws SQLException {
        Set<String> columns = new HashSet<>();
        try (ResultSet results = metaData.getColumns(null, null, relation.getFullName().toUpperCase(), null)) {
            while (results.next()) {
                columns.add(results.getString("COLUMN_NAME").toUpperCase());
            }
        }
        matching = !columns.isEmpty();
        for (String field : relation.getPositionIndex()) {
            matching &= columns.contains(field);
        }
    }

    public boolean isMatching() {
        return matching;
    }
}
