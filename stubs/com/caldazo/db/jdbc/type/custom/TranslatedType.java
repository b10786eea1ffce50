/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.type.custom;

import com.caldazo.jdbc.type.dictionary.VarcharType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The TRANSLATED column type of a session file: a character string holding
 * the string form of an instance of the class set, read back through that
 * class's static valueOf(String), as enumerations have.
 */
public class TranslatedType extends VarcharType implements TranslationAware {

    private Class translation;

    public void setClass(Class translation) {
        this.translation = translation;
    }

    public void bind(PreparedStatement statement, int index, Object value) throws SQLException {
        super.bind(statement, index, value == null ? null : value.toString());
    }

    public Object getTypedResult(ResultSet results, String column) throws SQLException {
        String text = results.getString(column);
        if (text == null || translation == null) {
            return text;
        }
        try {
            return translation.getMethod("valueOf", String.class).invoke(null, text);
        } catch (ReflectiveOperationException e) {
            throw new SQLException("Cannot translate " + text + " to " + translation.getName(), e);
        }
    }
}
