package com.caldazo.persist.relational.sql;

import com.caldazo.jdbc.relation.dictionary.FieldDescriptor;
import com.caldazo.jdbc.sql.FormatException;
import com.caldazo.persist.util.Content;

/**
 * FormatUpdateSQL.java
 * Access to relation databases
 */
public class FormatUpdateSQL extends FormatSQLBase
{
	/**
	 * Get a SQL UPDATE statement for the specified data.
	 * @param data the data to get an SQL UPDATE statement for.
	 * @return a SQL UPDATE statement for the specified data.
	 * @exception FormatException if the data is null.
	 */
	public String format(Content data) throws FormatException
    {
		if(data == null)
        {
			category.error(128);
			throw new FormatException("The data for the update is null.");
        }

		// Clears the shared buffer before the statement is built.
		super.reset();
		buffer.append("UPDATE ");
		buffer.append(relation.getFullName());
		buffer.append(" SET ");

        // Suppression de PKUID dans la liste de mise a jour
        Object pkUID = data.get("PKUID");

		Object[] keys = data.keys();
		String column = null;
		Object value = null;

		boolean firstEntry = false;
		FieldDescriptor tmpFieldDesc = null;
		// Keys the relation does not know are skipped silently. PKUID is left out of SET and used
		// only in the WHERE clause.
		for(int cc = 0 ; cc < keys.length ; cc++)
        {
			column = (String)keys[cc];
            
			// Look up the column in the relation.
			tmpFieldDesc = relation.lookup(column);
			if(null != tmpFieldDesc && !"PKUID".equals(column))
            {
				value = data.get(column);
				// A comma goes before every assignment except the first.
				if(firstEntry) buffer.append(",");
				buffer.append(column);
				buffer.append("=");
				buffer.append(super.formatFieldValue(column, value));
				firstEntry = true;
            }
        }

        // Teste s'il y a eu des champs
        if(false == firstEntry)
        {
            // On reinsere la primary key
            data.put("PKUID", pkUID);

            // et on retourne un update vide
            return "";
        }


        // On suppose que l'utilisateur recalculera les champs
        // qu'il utilisera pour l'update

        // La clause WHERE basee sur PKUID suffit
        buffer.append(" WHERE ");
        // Reached only when at least one assignment was written. Otherwise the method returns an
        // empty string, which callers must treat as nothing to update.
        buffer.append("PKUID");
        buffer.append("=");
        buffer.append(super.formatFieldValue("PKUID", pkUID));

        // on reinsere les champs du where
        data.put("PKUID", pkUID);

		return buffer.toString();
    }
}
