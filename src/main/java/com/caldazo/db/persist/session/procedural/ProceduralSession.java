/*
 * Extends the base Session with stored-procedure operations: looking up a procedure by name,
 * building a SQL Array, and running a procedure with an argument map, either for a result map or
 * as an update.
 */
package com.caldazo.db.persist.session.procedural;

import com.caldazo.db.jdbc.procedure.StoredProcedure;
import com.caldazo.db.persist.PersistenceException;
import com.caldazo.db.persist.session.Session;

import java.sql.Array;
import java.util.Map;

public interface ProceduralSession extends Session {

	public StoredProcedure getStoredProcedure(String procedureName) throws PersistenceException;
	
	public Array makeArray(String name, Object input) throws PersistenceException;	
	
	public Map execute(String procedureName,Map arguments) throws PersistenceException;	
	
	public void executeUpdate(String procedureName, Map arguments)  throws PersistenceException;
	
}
