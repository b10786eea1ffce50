/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.procedure;

import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.jdbc.procedure.Parameter;

/**
 * Makes prepared procedures.
 */
public class PreparedProcedureFactory implements PrecompiledProcedureFactory {

    public PrecompiledProcedure getUpdateProcedure(String sql, FieldDescriptor[] parameters) {
        return new PrecompiledProcedure(new com.caldazo.jdbc.procedure.PrecompiledProcedure(sql, parameters(parameters), false));
    }

    public PrecompiledProcedure getQueryProcedure(String sql, FieldDescriptor[] parameters) {
        return new PrecompiledProcedure(new com.caldazo.jdbc.procedure.PrecompiledProcedure(sql, parameters(parameters), true));
    }

    protected static Parameter[] parameters(FieldDescriptor[] fields) {
        Parameter[] parameters = new Parameter[fields.length];
        for (int i = 0; i < fields.length; i++) {
            parameters[i] = new Parameter(fields[i].getFieldName(), fields[i].getFieldType());
        }
        return parameters;
    }
}
