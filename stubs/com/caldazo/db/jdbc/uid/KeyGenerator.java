/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.uid;

/**
 * Generates unique keys.
 */
public interface KeyGenerator {

    long generateKey();
}
