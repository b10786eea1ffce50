/*
 * Small replacement for the maker's com.caldazo.db.oracle library, written
 * from this code's calls, over the com.caldazo.jdbc and com.caldazo.oracle
 * replacements.
 */
package com.caldazo.db.oracle.tools;

import com.caldazo.db.jdbc.connection.ConnectionException;
import com.caldazo.db.jdbc.connection.GenericConnection;
import com.caldazo.db.jdbc.relation.Relation;
import com.caldazo.jdbc.metadata.MetaDataException;
import com.caldazo.jdbc.metadata.MetaDataManager;
import com.caldazo.jdbc.metadata.validator.RelationValidator;
import com.caldazo.oracle.sql.FormatIndexCreateSQL;
import com.caldazo.oracle.sql.FormatTableCreateSQL;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Checks a relation's table against the database, and creates the table
 * and its indexes when they do not match.
 */
public class AutoTableCreator {

    public void validate(GenericConnection connection, Relation relation) throws SQLException, ConnectionException {
        RelationValidator validator = new RelationValidator(relation);
        try {
            new MetaDataManager(connection).accept(validator);
        } catch (MetaDataException e) {
            throw new SQLException(e.getMessage(), e);
        }
        if (validator.isMatching()) {
            return;
        }
        FormatTableCreateSQL table = new FormatTableCreateSQL();
        relation.accept(table);
        FormatIndexCreateSQL indexes = new FormatIndexCreateSQL();
        relation.accept(indexes);
        try (Statement statement = connection.getStatement()) {
            statement.executeUpdate(table.format());
            for (String index : indexes.format().split(";")) {
                if (index.length() > 0) {
                    statement.executeUpdate(index);
                }
            }
        }
        connection.commit();
    }
}
