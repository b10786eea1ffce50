/*
 * Builds an UPDATE statement that sets every mapped column of the descriptor's properties from the
 * object. It restricts the update to the row whose PKUID column matches the object's key. Columns
 * and formatted values are written in pairs as column=value, in the order the properties map
 * yields its keys. Each call clears the shared buffer first.
 */
package com.caldazo.db.persist.sql.dynamic;

import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.metadata.Getter;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentProperty;
import com.caldazo.log.manager.LoggingManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FormatUpdateSQL extends FormatSQL {

	public FormatUpdateSQL() {
		super();
	}

	public void reset() {
		super.reset();
	}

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

		buffer.append("UPDATE ");
		buffer.append(descriptor.getTableName());
		buffer.append(" SET ");

		List dbColumns = null;
		String dbColumnName = null;
		Object value = null;

		Map properties = descriptor.getProperties();
		Iterator keys = properties.keySet().iterator();

		boolean found = false;
		FieldDescriptor fieldDescriptor = null;
		Getter getter = null;
		PersistentProperty property = null;
		Iterator iter = null;

		while (keys.hasNext()) {
			property = (PersistentProperty) properties.get(keys.next());

			dbColumns = property.getColumnNames();

			// Properties with no column names contribute no pairs.
			if (dbColumns != null) {
				iter = dbColumns.iterator();

				while (iter.hasNext()) {
					dbColumnName = (String) iter.next();

					// found puts a comma before every pair except the first. For example, columns
					// a and b give SET a=va,b=vb, with each value formatted by its field type.
					if (found) {
						buffer.append(",");
					}

					buffer.append(dbColumnName);
					buffer.append("=");

					// Values are looked up for each column name, because one property can span
					// several columns.
					fieldDescriptor = property.getFieldDescriptor(dbColumnName);
					getter = property.getGetter();
					value = getter.get(object, dbColumnName);
					value = fieldDescriptor.getFieldType().formatForSQLStatement(value);
					buffer.append(value);
					found = true;
				}
			}
		}

		// The row is chosen by the PKUID property through its single-argument getter, get(object),
		// not the per-column form used for the SET pairs.
		buffer.append(" WHERE ");

		PersistentProperty pkuidProperty = descriptor.getPKUIDProperty();
		fieldDescriptor = pkuidProperty.getFieldDescriptor();
		getter = pkuidProperty.getGetter();

		buffer.append(pkuidProperty.getColumnName());
		buffer.append("=");
		buffer.append(getter.get(object));

		return buffer.toString();
	}
}
