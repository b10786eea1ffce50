/*
 * Builds a DELETE statement that removes one row, matched on the object's PKUID property, from the
 * table named in the class descriptor. The key is read through the property's getter and formatted
 * by its field type for direct inclusion in the SQL text. For example, table t, column id and a
 * key the field type renders as 42 give DELETE FROM t WHERE id=42.
 */
package com.caldazo.db.persist.sql.dynamic;

import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.metadata.Getter;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.db.persist.metadata.PersistentProperty;
import com.caldazo.log.manager.LoggingManager;

public class FormatDeleteSQL extends FormatSQL {

	public FormatDeleteSQL() {
		super();
	}

	/**
	 * Returns a SQL query for deleting the object's data in database
	 * @param descriptor ClassDescriptor associated with this object's data
	 * @param object object which data should be deleted
	 */
	public String formatStatement(PersistentClassDescriptor descriptor, Object object)
		throws PersistenceException {
		// The object is checked before the descriptor. Each failure throws
		// IllegalArgumentException with the logger's text for the coded error.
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

		// Clears the inherited buffer so text from an earlier call on this instance is not kept in
		// front of the new statement.
		super.reset();

		buffer.append("DELETE FROM ");
		buffer.append(descriptor.getTableName());
		buffer.append(" WHERE ");

		PersistentProperty pkuidProperty = descriptor.getPKUIDProperty();
		FieldDescriptor fieldDescriptor = pkuidProperty.getFieldDescriptor();
		Getter getter = pkuidProperty.getGetter();
		Object value = null;

		buffer.append(pkuidProperty.getColumnName());
		buffer.append("=");
		value = getter.get(object);
		value = fieldDescriptor.getFieldType().formatForSQLStatement(value);

		buffer.append(value);

		return buffer.toString();
	}
}
