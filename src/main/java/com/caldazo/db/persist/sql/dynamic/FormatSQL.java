/*
 * Base for the statement builders: holds a reusable text buffer that each formatStatement clears
 * and fills, and a logger for the concrete class.
 */
package com.caldazo.db.persist.sql.dynamic;

import com.caldazo.lang.CTStringBuffer;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;

public abstract class FormatSQL {

	protected CTStringBuffer buffer = null;
	protected CTLogger category = null;

	public FormatSQL() {
		super();
		
		category = LoggingManager.getLogger(getClass());

		buffer = new CTStringBuffer();
	}

	public void reset() {
		buffer.clear();
	}
}
