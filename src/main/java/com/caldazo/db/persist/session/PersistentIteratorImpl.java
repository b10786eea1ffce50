package com.caldazo.db.persist.session;

import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentProperty;
import com.caldazo.db.persist.metadata.Setter;
import com.caldazo.db.persist.object.CRUDCallback;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes an instance of the mapped class of each row of a result set,
 * sets the value of each column, as the type of its field reads it,
 * through the setters of the properties mapped to it, and notifies the instance if its class is
 * a CRUDCallback.
 */
public class PersistentIteratorImpl implements PersistentIterator {
	protected CTLogger category = null;
	protected PersistentClassDescriptor descriptor = null;
	protected ResultSet results = null;
	protected boolean closeStatement = true;

	public PersistentIteratorImpl(PersistentClassDescriptor descriptor, ResultSet results)
		throws PersistenceException {
		this(descriptor, results, true);
	}

	/**
	 * @param closeStatement true if releasing the iterator also closes
	 *        the statement of the results.
	 */
	public PersistentIteratorImpl(PersistentClassDescriptor descriptor, ResultSet results,
		boolean closeStatement) throws PersistenceException {
		category = LoggingManager.getLogger(getClass());
		if (descriptor == null || results == null) {
			// Both the descriptor and the results are needed by every later call.
			throw new PersistenceException(category.error(370));
		}
		this.descriptor = descriptor;
		this.results = results;
		this.closeStatement = closeStatement;
	}

	public Object[] getNext(int count) throws PersistenceException {
		List objects = new ArrayList();
		try {
			ResultSetMetaData metaData = results.getMetaData();
			// The count is tested before next(), so no row is consumed beyond count. A count of
			// zero or less reads nothing and returns an empty array.
			while (objects.size() < count && results.next()) {
				// The mapped class needs a no-argument constructor that can be reached.
				Object object = descriptor.getPersistentClass().newInstance();
				// JDBC column indexes start at 1.
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					String column = metaData.getColumnName(i);
					// A column with no mapped property is skipped; one column may feed several
					// properties.
					List properties = descriptor.lookupPropertiesByColumn(column);
					for (int j = 0; properties != null && j < properties.size(); j++) {
						PersistentProperty property = (PersistentProperty) properties.get(j);
						Setter setter = property.getSetter();
						// A property without a setter is never filled from the row.
						if (setter != null) {
							Class type = setter.getMethod().getParameterTypes()[0];
							setter.set(object, column, read(i, property.getFieldDescriptor(column), type));
						}
					}
				}
				// loadNotify runs only once every column has been set.
				if (descriptor.isCallback()) {
					((CRUDCallback) object).loadNotify();
				}
				objects.add(object);
			}
		} catch (Exception exception) {
			throw new PersistenceException(exception);
		}
		return objects.toArray();
	}

	/**
	 * Reads a column through the type of its field; when that gives
	 * another class than the setter takes, reads it as the setter's
	 * type, if JDBC knows it.
	 */
	protected Object read(int column, FieldDescriptor field, Class type) throws SQLException {
		Object value = field.getTypedResult(results);
		if (type.isPrimitive()) {
			// Turns a primitive into its wrapper through the default element of a one-slot array.
			// For example, int becomes Integer and long becomes Long.
			type = Array.get(Array.newInstance(type, 1), 0).getClass();
		}
		// Only java.* types are read again as the setter's type; null values and other classes are
		// passed on as read.
		if (value != null && !type.isInstance(value) && type.getName().startsWith("java.")) {
			return results.getObject(column, type);
		}
		return value;
	}

	public void release() {
		try {
			// The statement is closed before the results. A failure here is only logged.
			if (closeStatement && results.getStatement() != null) {
				results.getStatement().close();
			}
			results.close();
		} catch (SQLException exception) {
			category.error(340);
		}
	}
}
