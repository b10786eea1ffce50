/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.type.custom;

/**
 * A property class that names, by a static getClassFromDbField(String), the
 * class each of its columns translates to.
 */
public interface TranslationClassResolver {

    Class[] RESOLUTION_METHOD_PARMS = {String.class};
}
