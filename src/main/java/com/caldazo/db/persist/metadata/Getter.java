package com.caldazo.db.persist.metadata;

import java.lang.reflect.Method;

/**
 * An abstract facade for accessing a class property, ie an abstract wrapper for
 * a property getter obtained eg introspectively.
 * This interface may be implemented to provide custom access method to the
 * properties of a class.
 */
public interface Getter {
	/**
	 * Accesses the given property.
	 * 
	 * @param target The object to access
	 * @return the property value
	 * @throws PropertyAccessException
	 */
	public abstract Object get(Object target) throws PropertyAccessException;
	
	/**
	 * Gets a string representation of a given property.
	 * 
	 * @param target The object to access.
	 * @param qualifier An optional string param that may be used to tune the returned string.
	 * @return the string property value.
	 * @throws PropertyAccessException
	 */
	public abstract Object get(Object target, String qualifier) throws PropertyAccessException;
	
	/**
	 * @return the type returned by this accessor.
	 */
	public abstract Class getReturnType();
	
	/**
	 * @return The name of the method that is wrapped by this instance.
	 */
	public abstract String getMethodName();

	/**
	 * @return The method that is wrapped by this instance.
	 */
	public abstract Method getMethod();
}
