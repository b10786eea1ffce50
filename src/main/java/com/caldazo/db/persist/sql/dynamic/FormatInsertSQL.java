/*
 * Builds an INSERT statement that lists every mapped column of the descriptor's properties
 * together with the object's values. Column names go into the inherited buffer, while formatted
 * values collect in a second buffer in the same order. The two are joined at the end. reset clears
 * both buffers, so formatStatement calls it first.
 */
package com.caldazo.db.persist.sql.dynamic;

import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.metadata.Getter;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentProperty;
import com.caldazo.lang.CTStringBuffer;
import com.caldazo.log.manager.LoggingManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FormatInsertSQL extends FormatSQL {

	/**
	 * Comma-separated formatted values, kept in step with the column list in buffer.
	 */
	protected CTStringBuffer values = null;

	public FormatInsertSQL() {
		super();

		values = new CTStringBuffer();
	}

	/**
	 * Also clears values. formatStatement calls this override rather than super.reset, so no
	 * values survive from a previous call.
	 */
	public void reset() {
		super.reset();

		values.clear();
	}

	/**
	 * Returns a SQL query for inserting the object's data into table
	 * @param descriptor ClassDescriptor for this object's data
	 * @param object object which data should be persisted
	 */
	public String formatStatement(PersistentClassDescriptor descriptor, Object object)
		throws PersistenceException {
		if (object == null) {
			String msg =
				LoggingManager
					.getLogger(getClass())
					.error(370);
			throw new IllegalArgumentException(msg);
		}

		if (descriptor == null) {
			String msg =
				LoggingManager.getLogger(getClass()).error(371);
			throw new IllegalArgumentException(msg);
		}

		reset();

		buffer.append("INSERT INTO ");
		buffer.append(descriptor.getTableName());
		buffer.append("(");

		List dbColumns = null;
		String dbColumnName = null;
		Object value = null;

		Map properties = descriptor.getProperties();
		Iterator keys = properties.keySet().iterator();

		// found puts a comma before every column and value except the first. For example, columns
		// a and b give (a,b) VALUES (va,vb).
		boolean found = false;
		FieldDescriptor fieldDescriptor = null;
		Getter getter = null;
		PersistentProperty property = null;
		Iterator iter = null;

		// Column order follows the order in which the properties map yields its keys, and within a
		// property, the order of its column list.
		while (keys.hasNext()) {
			property = (PersistentProperty) properties.get(keys.next());

			dbColumns = property.getColumnNames();

			// Properties without column names add nothing to either list.
			if (dbColumns != null) {
				iter = dbColumns.iterator();

				while (iter.hasNext()) {
					dbColumnName = (String) iter.next();

					if (found) {
						buffer.append(",");
						values.append(",");
					}

					buffer.append(dbColumnName);
					// A property may map to several columns, so the field descriptor and the
					// object's value are looked up for each column name.
					fieldDescriptor = property.getFieldDescriptor(dbColumnName);
					getter = property.getGetter();
					value = getter.get(object, dbColumnName);
					value = fieldDescriptor.getFieldType().formatForSQLStatement(value);
					values.append(value);
					found = true;
				}
			}
		}

		buffer.append(") VALUES (");
		buffer.append(values.toString());
		buffer.append(")");

		return buffer.toString();
	}
}
