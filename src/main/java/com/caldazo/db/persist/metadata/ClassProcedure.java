/*
 * Holds a procedure together with the property names it uses; the constructor rejects a null for
 * either by throwing IllegalArgumentException with the logged message, and release closes the
 * procedure.
 */
package com.caldazo.db.persist.metadata;

import com.caldazo.db.jdbc.procedure.Procedure;
import com.caldazo.log.manager.LoggingManager;

public class ClassProcedure {
	protected Procedure procedure = null;
	protected String[] properties = null;
	
	public ClassProcedure(Procedure procedure, String[] properties) {
		super();
		if (procedure == null) {
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(313);
			throw new IllegalArgumentException(logMsg);
		}
		this.procedure = procedure;
		if (properties == null) {
		    final String logMsg = 
		    	LoggingManager.getLogger(this.getClass()).error(314);
			throw new IllegalArgumentException(logMsg);
		}
		this.properties = properties;
	}

	public Procedure getProcedure() {
		return procedure;
	}
	
	public String[] getProperties() {
		return properties;
	}

	public void release() {
		if (this.procedure == null) {
			return;
		}
		
		// Clearing the field after closing makes a second release return early instead of closing
		// twice; getProcedure returns null afterwards.
		this.procedure.close();
		this.procedure = null;
	}
}
