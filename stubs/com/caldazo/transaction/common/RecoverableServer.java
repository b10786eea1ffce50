/*
 * Small replacement for the maker's com.caldazo.transaction library, written
 * from this code's calls.
 */
package com.caldazo.transaction.common;

/**
 * The server that can recover the objects of a failed transaction.
 */
public interface RecoverableServer {
}
