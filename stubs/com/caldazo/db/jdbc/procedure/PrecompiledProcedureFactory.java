/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.procedure;

import com.caldazo.db.jdbc.relation.FieldDescriptor;

/**
 * Makes the procedure of an SQL statement whose parameters are the fields
 * given, in order.
 */
public interface PrecompiledProcedureFactory {

    PrecompiledProcedure getUpdateProcedure(String sql, FieldDescriptor[] parameters);

    PrecompiledProcedure getQueryProcedure(String sql, FieldDescriptor[] parameters);
}
