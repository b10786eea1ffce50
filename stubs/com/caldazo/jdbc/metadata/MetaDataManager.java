/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.metadata;

import com.caldazo.jdbc.connection.GenericConnection;
import com.caldazo.jdbc.metadata.validator.RelationValidator;
import java.sql.SQLException;

/**
 * Shows the meta data of a connection's database to validators.
 */
public class MetaDataManager {

    private final GenericConnection connection;

    public MetaDataManager(GenericConnection connection) {
        this.connection = connection;
    }

    public void accept(RelationValidator validator) throws MetaDataException {
        try {
            validator.validate(connection.getConnection().getMetaData());
        } catch (SQLException e) {
            throw new MetaDataException(e);
        }
    }
}
