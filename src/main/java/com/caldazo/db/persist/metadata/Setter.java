/*
 * Contract for writing a property value into a target object for a given database field id,
 * exposing the reflected method used.
 */
package com.caldazo.db.persist.metadata;

import java.lang.reflect.Method;

//************************************************************************************************************
/**
 * A property setter.
 *
 */
public interface Setter {
	public void set(Object target, String dbFieldId, Object value)
	throws PropertyAccessException;
	public String getMethodName();
	public Method getMethod();
}
