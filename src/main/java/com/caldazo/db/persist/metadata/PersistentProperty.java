package com.caldazo.db.persist.metadata;

import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.jdbc.relation.FieldDescriptors;
import com.caldazo.db.jdbc.type.custom.TranslationAware;
import com.caldazo.db.jdbc.type.custom.TranslationClassResolver;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

import java.lang.reflect.Method;
import java.util.List;

/**
 * A metadata class. Used for declaring a property of a persistent object.
 */
public class PersistentProperty {
	/**
	 * The associated logger.
	 */
	static protected CTLogger category = 
		LoggingManager.getLogger(PersistentProperty.persistentPropertyClass == null ? (PersistentProperty.persistentPropertyClass = loadClass("com.caldazo.db.persist.metadata.PersistentProperty")) : PersistentProperty.persistentPropertyClass);
	protected String propertyName = null;
	protected List columnNames = null;
	protected Setter setter = null;
	protected Getter getter = null;
	protected FieldDescriptors fieldDescriptors = null;

	public PersistentProperty(String propertyName, List columnNames, Setter setter, Getter getter, FieldDescriptors fieldDescriptors) {
		super();
		if (propertyName == null || propertyName.length() == 0) {
			String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(325);
			throw new IllegalArgumentException(logMsg);
		}
		this.propertyName = propertyName;
		// This uses message code 320, the same code as an empty column in setPKUIDProperty.
		if (columnNames == null || columnNames.size() == 0) {
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(320);
			throw new IllegalArgumentException(logMsg);
		}
		this.columnNames = columnNames;
		if (fieldDescriptors == null || fieldDescriptors.size() == 0) {
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(326);
			throw new IllegalArgumentException(logMsg);
		}
		this.fieldDescriptors = fieldDescriptors;
		int nb = fieldDescriptors.size();
		FieldDescriptor fieldDescriptor = null;
		Class propertyClass = null;
		Method getMethod = null;
		if (getter != null) {
			getMethod = getter.getMethod();
		}
		// Each TranslationAware field type is told which Java class it translates to. Without a
		// getter nothing is set.
		for (int i = 0; i < nb; i++) {
			fieldDescriptor = fieldDescriptors.get(i);
			// para 1 -- the type of the object property, if it implements this interface
			if (fieldDescriptor.getFieldType() instanceof TranslationAware && getMethod != null) {
				propertyClass = getMethod.getReturnType();
				if(propertyClass != null){
					// If the getter's return type implements TranslationClassResolver, its static
					// getClassFromDbField resolves the class for each column. Otherwise the return
					// type itself is used.
					boolean containsTranslationClassReslover = (translationClassResolverClass == null ? (translationClassResolverClass = 
								PersistentProperty.loadClass("com.caldazo.db.jdbc.type.custom.TranslationClassResolver")) 
								: translationClassResolverClass).isAssignableFrom(propertyClass);
					if(containsTranslationClassReslover){
						// para 2 -- the method signature in case of a static method in class
						Method getMethodClassFromDBField = null;
						try {
							getMethodClassFromDBField = propertyClass.getMethod(
							"getClassFromDbField",
							TranslationClassResolver.RESOLUTION_METHOD_PARMS);
						} catch (NoSuchMethodException ex) {
							/* NO ACTION*/ 
						} catch (SecurityException ex2){
							/* NO ACTION*/ 
						}
						// A missing or inaccessible resolver method makes construction fail with
						// an Error.
						if(getMethodClassFromDBField == null)
							throw new Error(propertyClass.getName() + " must implement method or have gives access to " + "getClassFromDbField" + "().");
						// perform the method invocation
						Object o = null;
						try{
							// The receiver is null because the method is static. The result must
							// be a non-null Class, and any failure here, including invocation
							// errors, ends as IllegalArgumentException.
							o = getMethodClassFromDBField.invoke(null, new Object[] {fieldDescriptor.getFieldName()});
							if(o == null || !(o instanceof Class)){
								throw new Exception("" + propertyClass.getName() + " incorrectly resolved " + fieldDescriptor.getFieldName() + " to " + (o == null ? "null" : o.getClass().getName()));
							}
							((TranslationAware)fieldDescriptor.getFieldType()).setClass((Class)o);	
				            if (PersistentProperty.category.isDebug1On()) {
								PersistentProperty.category.debug1("Composite DB field resolution succeeded:" + fieldDescriptor.getFieldName() + " maps to " + ((Class)o).getName());
							}
						} catch (Exception ex){
							throw new IllegalArgumentException(PersistentProperty.category.error(ex));
						}
					} else {
						((TranslationAware)fieldDescriptor.getFieldType()).setClass(propertyClass);
			            if (PersistentProperty.category.isDebug1On()) {
							PersistentProperty.category.debug1("Mapping for DB field translation succeeded:" + fieldDescriptor.getFieldName() + " maps to " + propertyClass.getName());
						}
					}
				}
			}
		}
		// The accessors are assigned only after all checks pass, and either may be null.
		this.setter = setter;
		this.getter = getter;
	}

	/**
	 * @return the property name.
	 */
	public String getPropertyName() {
		return this.propertyName;
	}

	/**
	 * @return The column names.
	 */
	public List getColumnNames() {
		return this.columnNames;
	}

	/**
	 * @return The underlying setter for this property.
	 */
	public Setter getSetter() {
		return this.setter;
	}

	/**
	 * @return The underlying getter for this property.
	 */
	public Getter getGetter() {
		return this.getter;
	}

	/**
	 * @return The list of field descriptors mapping this property.
	 */
	public final FieldDescriptors getFieldDescriptors() {
		return this.fieldDescriptors;
	}

	/**
	 * Retrieves the field descriptor that corresponds to the given
	 * name.
	 * 
	 * @param column The column name to retrieve.
	 * @return The corresponding field descriptor.
	 */
	public final FieldDescriptor getFieldDescriptor(String column) {
		return this.fieldDescriptors.lookup(column);
	}

	/**
	 * Retrieves the field descriptor that corresponds to the associated 
	 * database field.
	 * 
	 * @return The corresponding field descriptor.
	 */
	public final FieldDescriptor getFieldDescriptor() {
		// The size check runs only when debug1 is on. Otherwise, with several descriptors, the
		// first one is returned silently.
		if (PersistentProperty.category.isDebug1On() 
		    && this.fieldDescriptors.size() != 1) {
        	Exception ex = 
                new Exception("Illegal context call to getFieldDescriptor(): property is " + this.propertyName 
                		+ ", descriptor list is " + this.fieldDescriptors);
            PersistentProperty.category.error(ex);
            throw new Error("Illegal context call to getFieldDescriptor(): property is " + this.propertyName 
            		+ ", descriptor list is " + this.fieldDescriptors);
		}
		return this.fieldDescriptors.get(0);
	}

	/**
	 * Retrieves the database column name for this property.
	 * 
	 * @return The corresponding database column name.
	 */
	public final String getColumnName() {
		// The size check runs only when debug1 is on. Otherwise, with several columns, the first
		// name is returned silently.
		if (PersistentProperty.category.isDebug1On() 
		    && this.columnNames.size() != 1) {
        	Exception ex = 
                new Exception("Illegal context call to getColumnName(): property is " + this.propertyName 
                		+ ", descriptor list is " + this.fieldDescriptors);
            category.error(ex);
            throw new Error(ex);
		}
		return (String) this.columnNames.get(0);
	}
	
	/**
	 * Static method to load a classes during static initialization (if needed)
	 * @param className
	 * @return Class
	 */
	static Class loadClass(String className){
		try{
			try{
				return Class.forName(className);		 
			} catch (ClassNotFoundException ex){
				// A missing class becomes NoClassDefFoundError, with the original exception kept
				// as the cause.
				throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
			}
		} catch (Throwable t) {
			// Every Throwable is rethrown unchanged, so callers need no throws clause and static
			// initializers that call this compile.
			throw PersistentProperty.<RuntimeException>sneakyThrow(t);
		}
	}

	private static <T extends Throwable>
		RuntimeException sneakyThrow(Throwable t) throws T {
			// The cast is unchecked and erased, so t is thrown as-is while the compiler treats it
			// as RuntimeException.
			throw (T)t;
	}

	/**
	 * This is filled lazily by the category initializer. The declaration has no initializer, so it
	 * does not reset the value already set.
	 */
	static Class persistentPropertyClass;	
	/**
	 * @see com.caldazo.db.jdbc.type.custom.TranslationClassResolver
	 */
	static Class translationClassResolverClass;
}
