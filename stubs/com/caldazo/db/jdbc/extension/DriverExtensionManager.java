/*
 * Small replacement for the maker's com.caldazo.db.jdbc library, written
 * from this code's calls, over the com.caldazo.jdbc replacement.
 */
package com.caldazo.db.jdbc.extension;

/**
 * Driver settings kept for a JDBC connection, such as its default batch size.
 */
public class DriverExtensionManager extends com.caldazo.jdbc.extension.DriverExtensionManager {
}
