package com.caldazo.db.persist.metadata;

import com.caldazo.db.jdbc.procedure.Procedure;
import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.jdbc.relation.FieldDescriptors;
import com.caldazo.db.jdbc.relation.Relation;
import com.caldazo.log.manager.LoggingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A metadata class. Used for declaring a persistent object.
 */
public class PersistentClassDescriptor {
	protected String className = null;
	protected String tableName = null;
	protected PersistentProperty pkuidProperty = null;
	protected String keyGenerator = null;
	protected Map properties = null;
	protected Class clazz = null;
	protected Relation relation = null;
	protected Map procedures = null;
	protected boolean keyGeneratorShared = true;
	// cache of columns/property mapping
	protected Map columnPropertyMap = null;
	protected boolean validatable = false;
	protected boolean callback = false;

	/**
	 * @see com.caldazo.db.persist.object.Validatable
	 */
	public boolean isValidatable() {
		return this.validatable;
	}
	
	/**
	 * @see com.caldazo.db.persist.object.CRUDCallback
	 */
	public boolean isCallback() {
		return this.callback;
	}
	
	/**
	 * @param className
	 * @param tableName
	 * @param relation
	 */
	public PersistentClassDescriptor(String className, String tableName, Relation relation) {
		super();
		if (className == null || className.length() == 0) {
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(315);
			throw new IllegalArgumentException(logMsg);
		}
		this.className = className;
		try {
			// The class is loaded at construction so an unknown name fails here, and so the two
			// flags below can be computed.
			this.clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
		    final Object[] param = new Object[] {className};
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(316, param, e);
			throw new IllegalArgumentException(logMsg);
		}
        // These flags are fixed for the descriptor's lifetime. They record whether the class
        // implements Validatable or CRUDCallback.
        this.validatable = validatableClass.isAssignableFrom(this.clazz);
        this.callback = crudCallbackClass.isAssignableFrom(this.clazz);

		if (tableName == null || tableName.length() == 0) {
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(317);
			throw new IllegalArgumentException(logMsg);
		}
		this.tableName = tableName;
		if (relation == null) {
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(318);
			throw new IllegalArgumentException(logMsg);
		}
		this.relation = relation;
		
		// The maps are created last, so a rejected argument above leaves no partly built
		// descriptor.
		this.columnPropertyMap = new HashMap();
		this.properties = new HashMap();
		this.procedures = new HashMap();
	}
	
	/**
	 * @return The name of the persisted java class.
	 */
	public String getClassName() {
		return this.className;
	}

	/**
	 * @return The name of the associated database table.
	 */
	public String getTableName() {
		return this.tableName;
	}

	/**
	 * @return the property that is mapped to the primary key of 
	 * persisted objects.
	 */
	public PersistentProperty getPKUIDProperty() {
		return this.pkuidProperty;
	}
	
	/**
	 * Sets the property that is mapped to the primary key of 
	 * persisted objects.
	 * Adds the corresponding mapping in the local hashmap.
	 * 
	 * @see #addProperty(String, List)
	 * @param property The pkuid property name.
	 * @param column The database column name.
	 */
	public void setPKUIDProperty(String property, String column) {
		if (property == null || property.length() == 0) {
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(319);
			throw new IllegalArgumentException(logMsg);
		}
		if (column == null || column.length() == 0) {
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(320);
			throw new IllegalArgumentException(logMsg);
		}
		// Unlike addProperty, the key property needs both a setter and a getter, and a missing one
		// throws.
		Setter setter = PropertyAccessor.getSetterOrNull(clazz, property);
		if (setter == null) {
		    final Object[] param = new Object[] {property, column};
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(321, param);
			throw new IllegalArgumentException(logMsg);
		}
		Getter getter = PropertyAccessor.getGetterOrNull(clazz, property);
		if (getter == null) {
		    final Object[] param = new Object[] {property, column};
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(322, param);
			throw new IllegalArgumentException(logMsg);
		}
		FieldDescriptor fd = this.relation.lookup(column);
		if (fd == null) {
		    final Object[] param = new Object[] {column};
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(323, param);
			throw new IllegalArgumentException(logMsg);
		}
		FieldDescriptors fieldDescriptors = new FieldDescriptors();
		fieldDescriptors.add(fd);
		List columnNames = new ArrayList(1);
		columnNames.add(column);
		// The key property is also put in the properties map, so lookup(property) finds it. A
		// repeated call appends it again to the column's list.
		this.pkuidProperty = new PersistentProperty(property, columnNames, setter, getter, fieldDescriptors);
	    this.properties.put(property, pkuidProperty);
	    // store in mapping
		this.addColumnPropertyMapping(column, pkuidProperty);
	}

	/**
	 * @return The name of the associated sequence used to generate primary keys.
	 */
	public String getKeyGenerator() {
		return this.keyGenerator;
	}
	
	/**
	 * Sets the name of the associated sequence used to generate primary keys.
	 * 
	 * @param keyGenerator The name of the associated sequence used to generate 
	 * primary keys. Must not be null. Must contain at least one character.
	 */
	public void setKeyGenerator(String keyGenerator) {
		if (keyGenerator == null || keyGenerator.length() == 0) {
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(324);
			throw new IllegalArgumentException(logMsg);
		}
		this.keyGenerator = keyGenerator;
	}

	/**
	 * @return The database relation associated with the persistent data.
	 */
	public Relation getRelation() {
		return this.relation;
	}

	/**
	 * Retrieves the named property.
	 * 
	 * @param property The name to retrieve. 
	 * @return the corresponding property definition, or null.
	 */
	public PersistentProperty lookup(String property) {
		return (PersistentProperty) this.properties.get(property);
	}
	
	/**
	 * Retrieves the properties defined for this class.
	 * 
	 * @return (Map) The property map.
	 */
	public Map getProperties() {
		return this.properties;
	}

	/**
	 * @return The number of db columns.
	 */
	public final int getDbColumnNumber() {
		// This counts distinct upper-cased column names, not properties. For example, one property
		// on columns A and B counts 2, while two properties on column A count 1.
		return this.columnPropertyMap.size();
	}

	/**
	 * Create a new property, relying on the associated bean's setter and 
	 * getter for it, and on the associated database table's related
	 * field or fields for it.
	 * Add the corresponding mapping in the local hashmap.
	 * 
	 * @see #properties
	 * @param property The name of the property for which to create a 
	 * descriptor.
	 * @param columns The name (s) of the database table's related field(s).
	 * Must have a non null, non empty list of column names.
	 */
	public void addProperty(String property, List columns) {
		// A missing setter or getter is only a warning, so the property is stored with a null
		// accessor.
		Setter setter = PropertyAccessor.getSetterOrNull(this.clazz, property);
		if (setter == null) {
		    final Object[] param = new Object[] {property};
		    LoggingManager.getLogger(this.getClass()).warn(386, param);
		}
		Getter getter = PropertyAccessor.getGetterOrNull(this.clazz, property);
		if (getter == null) {
		    final Object[] param = new Object[] {property};
		    LoggingManager.getLogger(this.getClass()).warn(351, param);
		}
		if (columns == null || columns.isEmpty()) {
		    final Object[] param = new Object[] {property};
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(368, param);
			throw new IllegalArgumentException(logMsg);
		}
		Iterator columnIter = columns.iterator();
		FieldDescriptor fd = null;
		FieldDescriptors fieldDescriptors = new FieldDescriptors();
		String currentColumn = null;
		// The first column unknown to the relation throws before anything is stored, which leaves
		// the descriptor unchanged.
		while (columnIter.hasNext()) {
			currentColumn = (String) columnIter.next();
			fd = this.relation.lookup(currentColumn);
			if (fd == null) {
			    final Object[] param = new Object[] {currentColumn};
			    final String logMsg = 
			    	LoggingManager.getLogger(this.getClass()).error(323, param);
				throw new IllegalArgumentException(logMsg);
			}
			fieldDescriptors.add(fd);
		}
		// The caller's columns list is kept by reference in the new property.
		PersistentProperty pp = new PersistentProperty(property, columns, setter, getter, fieldDescriptors);
		// A second call with the same name replaces the map entry. The column lists still append,
		// so the earlier property stays reachable by column.
		this.properties.put(property, pp);

		// store in mapping
		columnIter = columns.iterator();
		while (columnIter.hasNext()) {
			this.addColumnPropertyMapping((String) columnIter.next(), pp);
		}
	}

	/**
	 * Retrieves the named procedure.
	 * 
	 * @param procedure The name to retrieve. 
	 * @return The corresponding procedure definition, or null.
	 */
	public ClassProcedure lookupProcedure(String procedure) {
		return (ClassProcedure) this.procedures.get(procedure);
	}
	

	/**
	 * @param id
	 * @param procedure
	 * @param properties
	 */
	public void addProcedure(String id, Procedure procedure, String[] properties) {
		// A null procedure or properties array is rejected by ClassProcedure. An id already
		// present is overwritten.
		ClassProcedure closure = new ClassProcedure(procedure, properties);
		this.procedures.put(id, closure);
	}

	public Class getPersistentClass() {
		return this.clazz;
	}

	/**
	 * Gets the list of properties that are related to a given column.
	 * 
	 * @param column
	 * @return A list of properties.
	 */
	public final List lookupPropertiesByColumn(String column) {
		if (column == null) {
			throw new IllegalArgumentException(LoggingManager.getLogger(this.getClass()).error(387));
		}
		// Keys are upper-cased on insert, so "id" and "ID" both find column ID. The method returns
		// null when no property maps the column.
		String normalized = column.toUpperCase();
		return (List) this.columnPropertyMap.get(normalized);
	}

	/**
	 * @see #keyGeneratorShared
	 */
	public boolean isKeyGeneratorShared() {
		return this.keyGeneratorShared;
	}

	/**
	 * @see #keyGeneratorShared
	 */
	public void setKeyGeneratorShared(boolean shared) {
		this.keyGeneratorShared = shared;
	}

	/**
	 * Utility method to dispose of the attached procedures.
	 */
	public void release() {
		// Each procedure is closed, then the map is emptied, so lookupProcedure returns null
		// afterwards and a repeated release does nothing.
		Iterator keys = this.procedures.keySet().iterator();
		ClassProcedure closure = null;
		Object key = null;
		while (keys.hasNext()) {
			key = keys.next();
			closure = (ClassProcedure) this.procedures.get(key);
			closure.release();
		}
		this.procedures.clear();
	}
	
	/**
	 * Adds a new mapping between a DB column and a persistent property
	 * in the table used as cache.
	 * 
	 * @param column The DB column name.
	 * @param property The property to map.
	 */
	private final void addColumnPropertyMapping(String column, PersistentProperty property) {
		// A null or empty column, or a null property, is silently ignored.
		if (column == null || column.length() == 0 || property == null) {
			return;
		}
		
		String key = column.toUpperCase();
		List properties = (List) this.columnPropertyMap.get(key);
		if (properties == null) {
			properties = new ArrayList();
			this.columnPropertyMap.put(key, properties);
		}
		
		properties.add(property);
	}

	/**
	 *@see com.caldazo.db.persist.object.Validatable
	 */
	static Class validatableClass = PersistentProperty.loadClass("com.caldazo.db.persist.object.Validatable");
	/**
	 *@see com.caldazo.db.persist.object.CRUDCallback
	 */
	static Class crudCallbackClass = PersistentProperty.loadClass("com.caldazo.db.persist.object.CRUDCallback");
}
