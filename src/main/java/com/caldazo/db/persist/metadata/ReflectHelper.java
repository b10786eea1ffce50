package com.caldazo.db.persist.metadata;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection utilities.
 */
public final class ReflectHelper {

	/**
	 * Only static helpers; no instances.
	 */
	private ReflectHelper() {
	}

	/**
	 * @return true if the method can be called from anywhere: it is
	 *         public, and so is its class.
	 */
	public static boolean isPublic(Class clazz, Method method) {
		// The method and the given class must both be public; a public method of a non-public
		// class gives false.
		return Modifier.isPublic(method.getModifiers()) && Modifier.isPublic(clazz.getModifiers());
	}
}
