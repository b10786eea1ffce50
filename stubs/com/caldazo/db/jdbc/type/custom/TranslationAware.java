/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.type.custom;

/**
 * A column type that translates its values to and from a Java class.
 */
public interface TranslationAware {

    void setClass(Class translation);
}
