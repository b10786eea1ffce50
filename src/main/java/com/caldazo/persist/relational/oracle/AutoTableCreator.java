package com.caldazo.persist.relational.oracle;

import com.caldazo.jdbc.connection.GenericConnection;
import com.caldazo.jdbc.metadata.MetaDataException;
import com.caldazo.jdbc.metadata.MetaDataManager;
import com.caldazo.jdbc.metadata.validator.RelationValidator;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.oracle.sql.FormatIndexCreateSQL;
import com.caldazo.oracle.sql.FormatTableCreateSQL;
import com.caldazo.persist.PersistenceException;
import com.caldazo.persist.peer.LocationValidator;
import com.caldazo.persist.relational.PersistentMapping;

import java.sql.Statement;

/**
 * This class creates a relation on a oracle dbms.
 */
public class AutoTableCreator implements LocationValidator
{
	/**
	 * Null when built with a mapping only. close() allows that, but validate needs a connection
	 * set.
	 */
	protected GenericConnection	connection=null;
	protected PersistentMapping	mapping=null;
	protected CTLogger			category=null;	
	private	  boolean			autoCreate = false;	
	
	/**
	 * Constructor
	 * @param mapping -- PersistentMapping class.
	 * @exception PersistenceException - Thrown when mapping is null.
	 */
	public AutoTableCreator(PersistentMapping mapping) throws PersistenceException
	{
		super();
		category=LoggingManager.getLogger(getClass());
		setPersistentMapping(mapping);
		// Boolean.getBoolean is true only if the JVM system property autoCreateDbSchema equals
		// "true", ignoring case. It is read once, at construction.
		autoCreate = Boolean.getBoolean("autoCreateDbSchema");		
	}
	
	/**
	 * Constructor
	 * @param connection -- Database connection.
	 * @param mapping -- PersistentMapping class.
	 * @exception PersistenceException - Thrown when connection or mapping is null.
	 */
	public AutoTableCreator(GenericConnection connection,PersistentMapping mapping) throws PersistenceException
	{
		this(mapping);
		setGenericConnection(connection);
	}
	
	/**
	 * Close the database connection.
	 */
	public void close()
	{
		if(connection==null)
		{
			return;
		}
		connection.close();
	}
	
	/**
	 * Set the database connection.
	 * @param connection -- the data base connection.
	 * @exception PersistenceException - Thrown when connection is null.
	 */
	public void setGenericConnection(GenericConnection connection) throws PersistenceException
	{
		if(connection==null)
		{
			category.error(155);
			throw new PersistenceException("The generic connection is null.");
		}
		this.connection=connection;
	}
	
	/**
	 * Set the persistent mapping.
	 * @param mapping -- The persistent mapping.
	 * @exception PersistenceException - Thrown when mapping is null.
	 */
	public void setPersistentMapping(PersistentMapping mapping) throws PersistenceException
	{
		if(mapping==null)
		{
			category.error(156);
			throw new PersistenceException("The persistent mapping is null.");
		}
		this.mapping=mapping;
	}
	
	/**
	 * Validate and create if needed the database relation of the
	 * persistent location.
	 * @param location -- The location of the persistent.
	 * @exception PersistenceException - Thrown when error on the creation of the relation.
	 */
	public void validate(String location) throws PersistenceException
	{
		// Guards against a mapping that returns null instead of throwing for an unknown location.
		Relation relation=mapping.lookupRelation(location);
		if(relation==null)
		{
			Object[] array=new Object[] { location };
			throw new PersistenceException(category.error(157,array));
		}
		
		try
		{
			MetaDataManager manager=new MetaDataManager(connection);
			RelationValidator validator=new RelationValidator(relation);
			manager.accept(validator);
			// An existing table that matches the relation needs no DDL.
			if(validator.isMatching())
			{
				return;
			}
			// Without the system property, a missing or mismatched table is an error rather than
			// being created.
			if(autoCreate)
				createTable(relation);
			else
			{
				Object[] array=new Object[] { location,"Table not present or field names does not match" };
				throw new PersistenceException(category.error(158,array));
			}
		}
		catch(MetaDataException e)
		{
			Object[] array=new Object[] { location,e.getMessage() };
			throw new PersistenceException(category.error(158,array));
		}
	}

	/**
	 * This method creates a database relation in the oracle db for the peer relation.
	 * @param relation -- The peer relation.
	 * @exception PersistenceException - Thrown when error on the creation of the relation.
	 */
	private void createTable(Relation relation) throws PersistenceException
	{
		String name=relation.getFullName();
		try
		{
			FormatTableCreateSQL format=new FormatTableCreateSQL();
			relation.accept(format);
			// The statement is closed in the finally block even if a DDL statement fails. The
			// commit runs only after every statement succeeded.
			Statement statement=connection.getStatement();
			try
			{
				String sql=format.format();
				if(category.isDebug2On())
				{
					category.debug2(sql);
				}
				statement.executeUpdate(sql);
				
				FormatIndexCreateSQL indexes=new FormatIndexCreateSQL();
				relation.accept(indexes);
				sql=indexes.format();
				// The index SQL is a ';'-separated list, and each part before a ';' runs as its
				// own statement. "A;B;" runs A and then B. Text after the last ';' is never
				// executed, and SQL with no ';' runs nothing.
				int pos=sql.indexOf(';');
				if(pos>=0)
				{
					do
					{
						String newSql=sql.substring(pos+1,sql.length());
						String exeSql=sql.substring(0,pos);
						sql=newSql;
						if(category.isDebug2On())
						{
							category.debug2(exeSql);
						}
						statement.executeUpdate(exeSql);
					}
					while((pos=sql.indexOf(';'))>=0);
				}
			}
			finally
			{
				statement.close();
			}
			connection.commit();
		}
		catch(Exception e)
		{
			Object[] array=new Object[] { name,e.getMessage() };
			throw new PersistenceException(category.error(159,array));
		}
	}
}
