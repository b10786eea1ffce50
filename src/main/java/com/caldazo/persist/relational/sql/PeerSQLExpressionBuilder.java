package com.caldazo.persist.relational.sql;

import com.caldazo.jdbc.expression.Expression;
import com.caldazo.jdbc.expression.sql.ExpressionSQLBuilder;
import com.caldazo.jdbc.procedure.ParameterHolders;
import com.caldazo.jdbc.relation.dictionary.FieldDescriptors;
import com.caldazo.jdbc.relation.dictionary.Relation;
import com.caldazo.jdbc.relation.traversal.FieldHelper;
import com.caldazo.jdbc.relation.traversal.FieldVisitor;
import com.caldazo.jdbc.relation.traversal.TraversalException;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.persist.peer.PeerException;
import com.caldazo.persist.peer.PeerExpressionBuilder;
import com.caldazo.persist.relational.PersistentMapping;
import com.caldazo.persist.spi.BusinessKeyGenerator;
import com.caldazo.persist.spi.PersistentDescriptor;
import com.caldazo.persist.util.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * A peer expression builder for SQL statements.
 * Parameterized expressions use the "?" placeholder.
 */
public class PeerSQLExpressionBuilder implements FieldVisitor, PeerExpressionBuilder
{
	/** The persistent mapping for this expression builder. */
	protected PersistentMapping mapping = null;
	/** A list of field names. */
	protected ArrayList names = null;
	/** The logging category. */
	protected CTLogger category = null;
	/** An expression SQL builder. */
	protected ExpressionSQLBuilder builder = null;

	/**
	 * Create a PeerSQLExpressionBuilder with the specified persistent mapping.
	 * @param mapping the persistent mapping.
	 * @exception PeerException if the persistent mapping is null.
	 */
	public PeerSQLExpressionBuilder(PersistentMapping mapping)
        throws PeerException
	{
		// Created first because setPersistentMapping logs through it when the mapping is null.
		category = LoggingManager.getLogger(this.getClass());
		setPersistentMapping(mapping);
		names = new ArrayList();
		builder = new ExpressionSQLBuilder();
	}

	/**
	 * Set the persistent mapping for this expression builder.
	 * @param mapping the persistent mapping for this expression builder.
	 * @exception PeerException if the persistent mapping is null.
	 */
	public void setPersistentMapping(PersistentMapping mapping)
        throws PeerException
	{
		if(mapping == null)
		{
			category.error(119);
			throw new PeerException("The persistent mapping is null.");
		}
		this.mapping = mapping;
	}

	/**
	 * Called once per field during fields.accept(this). It collects names in traversal order, and
	 * that order becomes the INSERT column order.
	 */
	public void visit(FieldHelper helper) throws TraversalException
	{
		names.add(helper.getFieldName());
	}

	public Expression buildInsert(String name) throws PeerException
	{
		// Outside the try, so whatever lookupRelation throws is not turned into error 121.
		Relation relation = mapping.lookupRelation(name);
		try
		{
			builder.setRelation(relation);
			// A fresh list on each call, so names from an earlier insert are not reused.
			names = new ArrayList();
			FieldDescriptors fields = relation.getFieldDescriptors();
			// Collect the field names by visiting the field descriptors.
			fields.accept(this);
            
			// One placeholder per field descriptor, matching the column count. Parameters must be
			// bound in the same order the visitor collected the names.
			ParameterHolders parameters = new ParameterHolders(fields.size());
			return builder.insert(names).values(parameters).end();
		}
		catch(Exception exception)
		{
			// Only the message of the cause is kept in the new PeerException, and it is logged
			// under code 121.
			Object[] params = { name, exception.getMessage() };
			throw new PeerException(category.error(121, params));
		}        
	}

	public Expression buildUpdate(String name, Content data)
        throws PeerException
	{
		if(data == null)
		{
			category.error(166);
			throw new PeerException("The update data is null");
		}
		Relation relation = mapping.lookupRelation(name);
		try
		{
			builder.setRelation(relation);

            // Suppression de PKUID des donnees
            Object pkUID = data.remove("PKUID");

			// Read after PKUID is removed, so PKUID never becomes a SET column.
			Object[] keys = data.keys();
			String column = null;
			// Opens a nested expression that builder.end() closes, producing the assignment list.
			builder.sub();
            
			for(int cc = 0 ; cc < keys.length; cc++)
            {
				column = (String)keys[cc];
				// Keys the relation does not know get no placeholder. The SET parameters bind in
				// data.keys() order over the known columns only.
				if(relation.lookup(column) != null)
					builder.column(column).assign("?");
			}
            
            // Reinsertion de pkuid
            data.put("PKUID", pkUID);

			// Finish the assignment list.
			Expression expression = builder.end();
			// The last placeholder is PKUID. For example, keys A and B give SET A=?, B=? WHERE
			// PKUID=?, which binds three parameters.
			return builder.update().set(expression).
                where().column("PKUID").equal("?").end();
		}
		catch(Exception exception)
		{
			// Only this builder logs the full exception before wrapping it as error 122.
			category.error(exception);
			Object[] params = { name, exception.getMessage() };
			throw new PeerException(category.error(122, params));
		}
	}

	public Expression buildDelete(String name) throws PeerException
	{
		Relation relation = mapping.lookupRelation(name);
		try
		{
			builder.setRelation(relation);
			// A single placeholder, bound to the PKUID of the row to delete.
			return builder.delete().where().column("PKUID").equal("?").end();
		}
		catch(Exception exception)
		{
			Object[] params = { name, exception.getMessage() };
			throw new PeerException(category.error(123, params));
		}
	}

	public Expression buildFindAll(String name) throws PeerException
	{
		Relation relation = mapping.lookupRelation(name);
		try
		{
			builder.setRelation(relation);
			// No filter, so every row of the relation is selected.
			return builder.select().end();
		}
		catch(Exception exception)
		{
			Object[] params = { name, exception.getMessage() };
			throw new PeerException(category.error(124, params));
		}
	}

	public Expression buildFind(String name, Expression filter) throws PeerException
	{
		// Validate.
		if(filter == null)
		{
			category.error(165);
			throw new PeerException("The filter is null");
		}
		// Get the relation for the name
		Relation relation = mapping.lookupRelation(name);
		try
		{
			builder.setRelation(relation);
			return builder.select().where(filter).end();
		}
		catch(Exception exception)
		{
			Object[] params = { name, exception.getMessage() };
			throw new PeerException(category.error(125, params));
		}
	}

	public Expression buildFindPK(String name) throws PeerException
	{
		// get the relation for the name.
		Relation relation = mapping.lookupRelation(name);
		try
		{
			builder.setRelation(relation);

			// make an expression of the primary key.
			// get the persistent descriptor for the relation name.
			PersistentDescriptor descriptor = mapping.lookupMetaData(name);
			// This PeerException is thrown inside the try. The catch below rewraps it as error
			// 126, with this message as the detail. The same happens for the 127 case.
			if(descriptor == null)
			{
				Object[] params = { name };
				throw new PeerException(category.error(128, params));
			}
			// get the primary key list.
			BusinessKeyGenerator keyAPI = descriptor.getBusinessKeyGenerator();
			if(keyAPI == null)
			{
				Object[] params = { name };
				throw new PeerException(category.error(127, params));
			}
			// One "column = ?" term per business key, in list order. For example, keys A and B
			// give A = ? AND B = ?, which binds two parameters.
			List keys = keyAPI.list();
			int keysSize = keys.size();
			boolean addOperator = false;
			builder.sub();
			for(int cc = 0 ; cc < keysSize ; cc++)
            {
				// AND goes only between terms, never before the first one.
				if(addOperator)
					builder.and();
				builder.column((String)keys.get(cc)).equal("?");
				addOperator = true;
            }
			Expression expression = builder.end();
			// Build the select and attach the primary key filter.
			return builder.select().where(expression).end();
		}
		catch(Exception exception)
		{
			Object[] params = { name, exception.getMessage() };
			throw new PeerException(category.error(126, params));
		}
	}

	public Expression buildDelete(String name, Expression filter) throws PeerException
	{
		// Validate.
		if(filter == null)
		{
			category.error(165);
			throw new PeerException("The filter is null");
		}
		// Get the relation for the name
		Relation relation = mapping.lookupRelation(name);
		try
		{
			builder.setRelation(relation);
            
			return builder.delete().where(filter).end();
		}
		catch(Exception exception)
		{
			Object[] params = { name, exception.getMessage() };
			// Shares error code 125 with buildFind.
			throw new PeerException(category.error(125, params));
		}
	}
}
