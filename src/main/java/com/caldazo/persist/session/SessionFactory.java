/*
 * Produces Session instances; the factories here build a new one on every call.
 */
package com.caldazo.persist.session;

public interface SessionFactory {
    Session getSession() throws SessionException;
}
