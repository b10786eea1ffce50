/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.type.dictionary;

import java.sql.Types;

/**
 * The character string type.
 */
public class VarcharType extends TypeDescriptor {

    private static final VarcharType varchar = new VarcharType();

    protected VarcharType() {
        super("VARCHAR2", Types.VARCHAR);
    }

    public static VarcharType getVarcharType() {
        return varchar;
    }
}
