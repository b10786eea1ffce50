/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.type.simple;

import com.caldazo.jdbc.type.dictionary.VarcharType;

/**
 * The type of Java strings, stored as character strings.
 */
public class StringDescriptor extends VarcharType {
}
