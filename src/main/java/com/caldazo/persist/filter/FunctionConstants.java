package com.caldazo.persist.filter;

/**
 * Defines constants to define SQL functions
 *
 */
public interface FunctionConstants {
    /**
     * These are standard SQL aggregate names, spelled as SQL expects them.
     */
    public static final String MAXIMUM = "MAX";
    public static final String MINIMUM = "MIN";
    public static final String AVERAGE = "AVG";
}
