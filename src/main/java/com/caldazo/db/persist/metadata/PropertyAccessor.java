/*
 * Finds bean-style accessor methods by reflection and wraps them as BasicGetter and BasicSetter
 * objects for reading and writing persistent properties. Lookup searches a class's own declared
 * methods, then its superclass chain, then its interfaces, and stops at Object. Setter lookup
 * resolves the getter first so it can prefer the setter whose parameter type matches the getter's
 * return type. For properties whose type implements CompositeTypeResolver, a database field id
 * selects one component value.
 */
package com.caldazo.db.persist.metadata;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.util.CompositeTypeResolver;

import java.beans.Introspector;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// clase encargada de realizar el acceso a las propiedades de un objeto persistente 
public class PropertyAccessor {
	/**
	 * Returns null when no matching setter exists anywhere in the hierarchy. Interfaces have a
	 * null superclass, so the recursion into them also ends at the null check.
	 */
	public static BasicSetter getSetterOrNull(Class theClass, String propertyName) {
		// la clase Object no se examina
		if(theClass == Object.class || theClass == null) {
			return null;
		}
		
		Method setter = setterMethod(theClass, propertyName);
		// The superclass chain is searched before interfaces, so a setter inherited from a
		// superclass wins over one found through an interface.
		if( setter == null ) {
			BasicSetter wrapper = getSetterOrNull(theClass.getSuperclass(), propertyName );
			if(wrapper == null) {
				Class[] interfaces = theClass.getInterfaces();
				for(int i=0; wrapper == null && i < interfaces.length; i++) {
					wrapper = getSetterOrNull(interfaces[i], propertyName) ;
				}
			}
			return wrapper;
		} else {
			// When ReflectHelper.isPublic reports false, the method is made accessible so later
			// invoke calls can reach it.
			if( ! ReflectHelper.isPublic(theClass, setter) ) setter.setAccessible(true);
			return new BasicSetter(theClass, setter, propertyName);	
		}
	}

	/**
	 * A method matches when it takes one argument and its name is set plus the property name,
	 * either decapitalized or as written; for example, setName matches name and Name. A match
	 * whose parameter type equals the getter's return type is returned at once, as is any match
	 * when there is no getter. Otherwise the last match scanned is returned.
	 */
	private static Method setterMethod(Class theClass, String propertyName) {
		BasicGetter getter = getGetterOrNull(theClass, propertyName);
		Class returnType = (getter == null) ? null : getter.getReturnType();
		/* we use getDeclaredMethods instead of getMethods to be able
		 * to access non public methods
		 */
		Method[] methods = theClass.getDeclaredMethods();
		Method potentialSetter = null;
		for (int i=0; i<methods.length; i++) {
			if ( 
					( methods[i].getName().length() > 3 ) &&
					( methods[i].getName().startsWith("set") )
			) {
				// Introspector.decapitalize leaves names whose first two letters are upper case
				// unchanged, so setURL yields URL while setUrl yields url.
				String testStdMethod = Introspector.decapitalize( methods[i].getName().substring(3) );
				String testOldMethod = methods[i].getName().substring(3);
				if (
						( testStdMethod.equals(propertyName) || testOldMethod.equals(propertyName) ) &&
						( methods[i].getParameterTypes().length == 1 )
				) {
					potentialSetter = methods[i];
					// si el getter y el setter tienen el mismo tipo, nos quedamos con él
					if( returnType == null || methods[i].getParameterTypes()[0].equals(returnType) ) {
						return potentialSetter;
					}
				}
			}
		}
		return potentialSetter;
	}
	
	public static BasicGetter getGetterOrNull(Class theClass, String propertyName) {
		// la clase Object no se examina
		if(theClass == Object.class || theClass == null) {
			return null;
		}
		
		Method getter = getterMethod(theClass, propertyName);
		if(getter == null) {
			BasicGetter wrapper = getGetterOrNull(theClass.getSuperclass(), propertyName );
			if(wrapper == null) {
				Class[] interfaces = theClass.getInterfaces();
				for(int i = 0; wrapper == null && i < interfaces.length; i++) {
					wrapper = getGetterOrNull(interfaces[i], propertyName) ;
				}
			}
			return wrapper;
		} else {
			if( !ReflectHelper.isPublic(theClass, getter) ) getter.setAccessible(true);
			return new BasicGetter(theClass, getter, propertyName);	
		}
	}

	/**
	 * Returns the first zero-argument declared method named get or is followed by the property
	 * name. getDeclaredMethods has no guaranteed order, so if both getActive and isActive exist,
	 * either may be picked. The is prefix is accepted for any return type.
	 */
	private static Method getterMethod(Class theClass, String propertyName) {
		/* we use getDeclaredMethods instead of getMethods to be able
		 * to access non public methods
		 */
		Method[] methods = theClass.getDeclaredMethods();
		for (int i=0; i<methods.length; i++) {
			if ( methods[i].getParameterTypes().length == 0 ) {
				if( ( methods[i].getName().length() > 3) &&
						( methods[i].getName().startsWith("get") ) )  {
					String testStdMethod = Introspector.decapitalize( methods[i].getName().substring(3) );
					String testOldMethod = methods[i].getName().substring(3);
					if (
							testStdMethod.equals(propertyName) || testOldMethod.equals(propertyName)
					) {
						return methods[i];
					}
				}
				if( ( methods[i].getName().length() > 2) &&
						( methods[i].getName().startsWith("is") ) )  {
					String testStdMethod = Introspector.decapitalize( methods[i].getName().substring(2) );
					String testOldMethod = methods[i].getName().substring(2);
					if (
							testStdMethod.equals(propertyName) || testOldMethod.equals(propertyName)
					) {
						return methods[i];
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * compositePropertyResolver records whether the return type implements CompositeTypeResolver,
	 * which lets get with a field name return a single component.
	 */
	public static final class BasicGetter implements Getter {
		private Class clazz;
		private final Method method;
		private final String propertyName;
		private boolean compositePropertyResolver;
		private BasicGetter(Class clazz, Method method, String propertyName) {
			this.clazz = clazz;
			this.method = method;
			this.propertyName = propertyName;
			if(method != null) {
				Class propertyClass = method.getReturnType();
				if((compositeTypeResolverClass==null?(compositeTypeResolverClass=loadClass("com.caldazo.util.CompositeTypeResolver")):compositeTypeResolverClass).isAssignableFrom(propertyClass)) {
					compositePropertyResolver = true;
				}
			}
		}
		public final Object get(Object target) throws PropertyAccessException {
			try {
				// Getter failures are logged and rethrown as PropertyAccessException: message 330
				// when the getter throws or access is denied, and 331 when the target is of the
				// wrong class.
				return method.invoke(target, null);
			}
			catch (InvocationTargetException ite) {
				String error = LoggingManager.getLogger(getClass()).error(330,new Object[] { propertyName },ite);
				throw new PropertyAccessException(error);
			} catch (IllegalAccessException iae) {
				String error = LoggingManager.getLogger(getClass()).error(330,new Object[] { propertyName },iae);
				throw new PropertyAccessException(error);
			} catch (IllegalArgumentException iae) {
				String error = LoggingManager.getLogger(getClass()).error(331,new Object[] { clazz.getName(), propertyName},iae);
				throw new PropertyAccessException(error);
			}
		}
		/**
		 * For a composite property with a non-empty field name, returns that component of the
		 * current value, or null if the property itself is null. Otherwise returns the whole
		 * value.
		 */
		public final Object get(Object target, String dbFieldName) throws PropertyAccessException {
			Object propertyValue = get(target);
			if(compositePropertyResolver && dbFieldName != null && dbFieldName.length() > 0) {
				if(propertyValue == null) {
					return null;
				} else {
					if(propertyValue instanceof CompositeTypeResolver) {
						return ((CompositeTypeResolver)propertyValue).getComponentValue(dbFieldName);
					} else {
						String error = LoggingManager.getLogger(getClass()).error(403,new Object[] { dbFieldName, propertyName },null);
						throw new PropertyAccessException(error);
					}
				}
				
			}
			return propertyValue;
			
		}

		public Class getReturnType() { 
			return method.getReturnType();
		}

		public Method getMethod() {
			return method;
		}

		public String getMethodName() {
			return method.getName();
		}
	}

	/**
	 * For a composite parameter type, keeps the parameter class and the property's getter so that
	 * set can update one component of the existing value. The getter may be null, in which case
	 * set fails with message 407.
	 */
	public static final class BasicSetter implements Setter {
		private Class clazz;
		private final Method method;
		private final String propertyName;
		private boolean compositeProperty;
		private Getter propertyGetter = null;
		private Class propertyClass = null;

		private BasicSetter(Class clazz, Method method, String propertyName) {
			this.clazz = clazz;
			this.method = method;
			this.propertyName = propertyName;
			if(method != null) {
				Class[] theMethodParameters = method.getParameterTypes();
				if (theMethodParameters != null && theMethodParameters.length == 1) {
					Class aPropertyClass = theMethodParameters[0];
					if((compositeTypeResolverClass==null?(compositeTypeResolverClass=loadClass("com.caldazo.util.CompositeTypeResolver")):compositeTypeResolverClass).isAssignableFrom(aPropertyClass)) {
						compositeProperty = true;
						propertyClass = aPropertyClass;
						propertyGetter = getGetterOrNull(clazz, propertyName);
					}
				}
			}
		}

		/**
		 * For composite properties, reads the current value, creates one with the no-argument
		 * constructor if it is null, writes value into the component named by dbFieldId, then
		 * passes the whole composite to the setter. That last call stores a newly created
		 * composite on the target. Other properties pass value straight through.
		 */
		public void set(Object target, String dbFieldId, Object value) 
		throws PropertyAccessException {
			Object propertyValue = null;
			if(compositeProperty) {
				if(propertyGetter == null) {
					String error = LoggingManager.getLogger(getClass()).error(407,new Object[] { propertyName });
					throw new PropertyAccessException(error);
				}
				propertyValue = propertyGetter.get(target);
				if(propertyValue == null) {
					try {
						propertyValue = propertyClass.newInstance();
					} catch (InstantiationException ex) {
						String error = LoggingManager.getLogger(getClass()).error(405,new Object[] { propertyName, propertyClass.getName() });
						throw new PropertyAccessException(error);
					} catch (IllegalAccessException ex) {
						String error = LoggingManager.getLogger(getClass()).error(406,new Object[] { propertyName });
						throw new PropertyAccessException(error);
					} 
				}
				if(propertyValue instanceof CompositeTypeResolver) {
					((CompositeTypeResolver)propertyValue).setComponentValue(dbFieldId, value);
				} else {
					String error = LoggingManager.getLogger(getClass()).error(404,new Object[] { dbFieldId, propertyName, propertyValue.getClass().getName() });
					throw new PropertyAccessException(error);
				}
			} else {
				propertyValue = value;
			}
			// A null value for a primitive parameter is reported with message 327. A setter
			// exception or denied access uses 328, and other argument mismatches use 329 with the
			// expected and actual type names.
			try {
				method.invoke(target, propertyValue);
				return;
			}
			catch (NullPointerException npe) {
				if (value == null && method.getParameterTypes()[0].isPrimitive()) {
					String error = LoggingManager.getLogger(getClass()).error(327,new Object[] { propertyName });
					throw new PropertyAccessException(error);
				}
				else {
					throw new PropertyAccessException();
				}
			}
			catch (InvocationTargetException ite) {
				String error;
				error = LoggingManager.getLogger(getClass()).error(328,new Object[] { propertyName }, ite);
				throw new PropertyAccessException(error);
			}
			catch (IllegalAccessException iae) {
				String error = LoggingManager.getLogger(getClass()).error(328,new Object[] { propertyName }, iae);
				throw new PropertyAccessException(error);
			}
			catch (IllegalArgumentException iae) {
				if (value == null && method.getParameterTypes()[0].isPrimitive()) {
					String error = LoggingManager.getLogger(getClass()).error(327,new Object[] { propertyName });
					throw new PropertyAccessException(error);
				} else {
					String error = LoggingManager.getLogger(getClass()).error(329,new Object[] { clazz.getName(), propertyName, method.getParameterTypes()[0].getName(), value == null ? null : value.getClass().getName() });
					throw new PropertyAccessException(error);
				}
			}
		}

		public Method getMethod() {
			return method;
		}

		public String getMethodName() {
			return method.getName();
		}
	}

	static Class compositeTypeResolverClass;
	/**
	 * Wraps a missing class in NoClassDefFoundError, with the cause attached, so callers handle no
	 * checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
