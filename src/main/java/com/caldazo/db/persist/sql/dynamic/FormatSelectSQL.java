package com.caldazo.db.persist.sql.dynamic;

import com.caldazo.db.jdbc.relation.FieldDescriptor;
import com.caldazo.db.persist.metadata.PersistentClassDescriptor;
import com.caldazo.log.manager.LoggingManager;

/**
 * Builds SELECT statements; both forms return every column through "*".
 */
public class FormatSelectSQL extends FormatSQL {

	public FormatSelectSQL() {
		super();
	}

	/**
	 * Returns a SQL query selecting every row of the descriptor's table.
	 * @param descriptor ClassDescriptor of the table to query
	 * @return the SQL statement
	 */
	public String formatStatement(PersistentClassDescriptor descriptor) {
		if (descriptor == null) {
			String msg =
				LoggingManager.getLogger(getClass()).error(371);
			throw new IllegalArgumentException(msg);
		}

		// Clears any statement left in the shared buffer before building the new one.
		super.reset();

		buffer.append("SELECT * FROM ");
		buffer.append(descriptor.getTableName());

		return buffer.toString();
	}

	/**
	 * Returns a SQL query selecting the row with the given unique ID.
	 * @param descriptor ClassDescriptor of the table to query
	 * @param id unique ID of the row
	 * @return the SQL statement
	 */
	public String formatStatement(PersistentClassDescriptor descriptor, long id) {
		if (descriptor == null) {
			String msg =
				LoggingManager.getLogger(getClass()).error(371);
			throw new IllegalArgumentException(msg);
		}

		super.reset();

		buffer.append("SELECT * FROM ");
		buffer.append(descriptor.getTableName());
		buffer.append(" WHERE ");
		// Unique ID
		buffer.append(descriptor.getPKUIDProperty().getColumnName());
		buffer.append("=");

		// Value
		Object value = new Long(id);
		FieldDescriptor fieldDescriptor =
			descriptor.getPKUIDProperty().getFieldDescriptor();
		value = fieldDescriptor.getFieldType().formatForSQLStatement(value);

		buffer.append(value);

		return buffer.toString();
	}
}
