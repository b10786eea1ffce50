/*
 * Small replacement for the maker's com.caldazo.jdbc library, written from
 * this code's calls.
 */
package com.caldazo.jdbc.pool;

/**
 * The kind of connection asked of a pool.
 */
public enum PoolType {
    write
}
