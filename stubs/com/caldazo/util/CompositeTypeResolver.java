/*
 * Small replacement for the maker's com.caldazo.util library, written from
 * this code's calls.
 */
package com.caldazo.util;

/**
 * A value stored over several database columns: it gives and takes the part
 * that belongs to each column.
 */
public interface CompositeTypeResolver {

    Object getComponentValue(String dbField);

    void setComponentValue(String dbField, Object value);
}
